/*
 * Lists the five scaling rules as rows, checks the rule passed in on the launching intent and
 * returns the tapped rule. The launching intent itself is reused as the result, so the caller's
 * extras go back along with the two new ones. The row position doubles as the rule value, so the
 * order of ruleNames defines the values.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

/**
 * The icon designer's scaling rule: the row index is the rule; returns its label
 * ("scaling_rule_key") and value ("scaling_rule_value_key") on the launching intent.
 */
public class IosLikeScalingRuleActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    static final int[] ruleNames = { R.string.icon_design_scaling_rule_1, R.string.icon_design_scaling_rule_2,
            R.string.icon_design_scaling_rule_3, R.string.icon_design_scaling_rule_4, R.string.icon_design_scaling_rule_5 };

    private Intent resultIntent;

    @Override
    protected void initViews() {
        setTitle(R.string.icon_design_scaling_rule);
        resultIntent = getIntent();
        // With no extra the default is 3, so the fourth row starts checked; a value outside 0 to 4
        // leaves no row checked.
        int rule = resultIntent.getIntExtra("scaling_rule_value_key", 0x03);
        List items = new ArrayList();
        for (int i = 0; i < ruleNames.length; i++) {
            // The check state is passed as the string "true" only for the row matching the
            // incoming rule, "false" for the rest.
            items.add(new SettingsItem("scaling_rule_" + i, 4, null, getString(ruleNames[i]),
                    String.valueOf(i == rule), null));
        }
        IosLikeListContainer list = new IosLikeListContainer(this);
        list.setItems(items);
        list.getListView().setOnItemClickListener(this);
        addView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both extras come from the same position: tapping the second row returns the
        // scaling_rule_2 label with the value 1.
        resultIntent.putExtra("scaling_rule_key", getString(ruleNames[position]));
        resultIntent.putExtra("scaling_rule_value_key", position);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
