/*
 * Lists the apply scopes and marks the one passed in. On a tap it returns the chosen label and
 * ApplyMode, and saves the mode's ordinal to the "home_settings" preferences, where the designer
 * reads it at startup. The incoming intent is reused as the reply, so the other extras the
 * designer put there come back with it. Backing out returns RESULT_CANCELED.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IItemBase;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsArrayParser;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class IosLikeIconDesignerApplyRulesActivity extends AbsSettingsActivity
		implements OnItemClickListener {

	/**
	 * The launching intent, reused as the reply.
	 */
	Intent resultIntent;

	/**
	 * Marks the row at position index as "true" and every other row as "false". Because index is
	 * an ApplyMode ordinal, the list order must follow the enum's declaration order.
	 */
	private void markSelectedRule(List list, int index) {
		int size = list.size();
		for(int i = 0; i < size; i++) {
			IItemBase item = (IItemBase)list.get(i);
			if(item instanceof SettingsItem) {
				SettingsItem ruleItem = (SettingsItem)item;
				ruleItem.value = index == i ? "true" : "false";
			}
		}
	}

	@Override
	protected void initViews() {
		setTitle(R.string.icon_design_apply_rules);

		resultIntent = getIntent();

		SettingsArrayParser loader = SettingsArrayParser.getInstance(this,
				R.array.settings_begin, R.array.settings_end);

		IosLikeListContainer listContainer = new IosLikeListContainer(this);
        List data = loader.parseItems(
                R.array.icon_design_apply_rules_list);

		// This extra must be non-null, since ordinal() is called on it; the designer puts it when
		// it finds its apply_rules row.
		ApplyMode mode = (ApplyMode)resultIntent.getSerializableExtra("apply_rules_value_key");
		int index = mode.ordinal();
		markSelectedRule(data, index);
		listContainer.setItems(data);
		addView(listContainer);
		listContainer.getListView().setOnItemClickListener(this);

		// 设置呼叫方返回码
		setResult(Activity.RESULT_CANCELED, resultIntent);

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// 当前选择了应用规则值
		IItemBase item = (IItemBase)parent.getItemAtPosition(position);
		// The mode is found by comparing the row title with the seven label strings; a title
		// matching none keeps APPLY_CURRENT.
		String title = item.getTitle();		//项目列表的项目名称

		ApplyMode mode = ApplyMode.APPLY_CURRENT;

		resultIntent.putExtra("apply_rules_key", title);
		if(this.getString(R.string.icon_design_apply_rules_1).equals(title)) {
			mode = ApplyMode.APPLY_CURRENT;
		} else if(this.getString(R.string.icon_design_apply_rules_2).equals(title)) {
			mode = ApplyMode.APPLY_ALL;
		} else if(this.getString(R.string.icon_design_apply_rules_3).equals(title)) {
			mode = ApplyMode.APPLY_ALL_APP;
		} else if(this.getString(R.string.icon_design_apply_rules_4).equals(title)) {
			mode = ApplyMode.APPLY_ALL_SHORTCUT;
		} else if(this.getString(R.string.icon_design_apply_rules_5).equals(title)) {
			mode = ApplyMode.APPLY_CURRENT_PAGE;
		} else if(this.getString(R.string.icon_design_apply_rules_6).equals(title)) {
			mode = ApplyMode.APPLY_ALL_SYSTEM_APP;
		} else if(this.getString(R.string.icon_design_apply_rules_7).equals(title)) {
			mode = ApplyMode.APPLY_NON_SYSTEM_APP;
		}

		resultIntent.putExtra("apply_rules_value_key", mode);

		// 设置呼叫方返回码
		setResult(Activity.RESULT_OK, resultIntent);

		// 保存所选的应用规则
        String storagePath = "home_settings";
        SharedPreferences preferences = getSharedPreferences(storagePath, MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Saved as the ordinal, which the designer maps back to a mode in initViews; commit writes
        // it before finish.
        editor.putInt("icon_design_apply_rules", mode.ordinal());
		editor.commit();
		finish();
	}
}
