/*
 * Lets the user pick the number of icon columns from a list trimmed by icon size mode and screen
 * fit, then returns the choice under "icon_column" and finishes. The trimming reads static flags
 * that FontAndIconSettings sets, so that page must have run initViews first. The list rows and
 * columnValues share indexes, so a clicked position maps straight to its count.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.IconGridLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class IconColumnSettings extends AbsSettingsActivity implements OnItemClickListener {
    /**
     * The full range; initViews may drop the higher counts.
     */
    public static final int[] columnChoices = {3, 4, 5, 6};
    private Intent launchIntent;
    private int iconSizeMode;
    private int selectedIndex;
    private List columnItems;
    private IosLikeListContainer listContainer;
    private int currentColumn;
    private List columnValues;

    @Override
    protected void initViews() {
        launchIntent = getIntent();
        iconSizeMode = launchIntent.getIntExtra("icon_size_mode", IconGridLayout.iconSizeMode);
        currentColumn = launchIntent.getIntExtra("icon_column", IconGridLayout.preferredColumns);

        setTitle(R.string.icon_columns_settings);

        columnValues = new ArrayList(columnChoices.length);
        for (int col : columnChoices) {
            columnValues.add(col);
        }

        // Column choices offered depend on the icon size mode
        if(iconSizeMode != 3){
            if(!FontAndIconSettings.largeIconsEnabled && columnValues.size()>3){
                columnValues.remove(3);
                columnValues.remove(2);
                columnValues.remove(1);
            }else if(!FontAndIconSettings.mediumIconsEnabled && columnValues.size()>3){
                columnValues.remove(3);
                columnValues.remove(2);
            }else{
                columnValues.remove(3);
            }
        }
        listContainer = new IosLikeListContainer(this);
        columnItems = new ArrayList();

        for (int i = 0; i < columnValues.size(); i++) {
            SettingsItem settingItem = new SettingsItem("icon_column_" + i,
                    4, null, String.valueOf(columnValues.get(i)), "false", null);

            // A current count missing from the trimmed list leaves no row marked and selectedIndex
            // at 0.
            if (currentColumn == (Integer) columnValues.get(i)) {
                selectedIndex = i;
                settingItem.value = "true";
            }

            columnItems.add(settingItem);
        }
        listContainer.setItems(columnItems);
        listContainer.getListView().setOnItemClickListener(this);
        this.addView(listContainer);
    }

    /**
     * Marks the clicked column count as selected and returns it to the caller.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position,
                            long id) {
        // Clicking the already marked row skips the swap but still returns its count.
        if (selectedIndex != position) {
            SettingsItem oldItem = (SettingsItem) columnItems.get(selectedIndex);
            SettingsItem newItem = (SettingsItem) columnItems.get(position);
            oldItem.value = "false";
            newItem.value = "true";

            listContainer.refresh();
            selectedIndex = position;
        }
        applyColumnSelection(position);
    }

    private void applyColumnSelection(final int position) {
        Intent intent = new Intent();
        // The boxed Integer goes in through the Serializable overload; FontAndIconSettings reads
        // it back with getIntExtra.
        intent.putExtra("icon_column", (Serializable) columnValues.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }


}
