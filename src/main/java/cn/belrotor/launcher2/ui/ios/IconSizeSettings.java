/*
 * Lets the user pick an icon size mode from 0 to 3 and returns it with a matching row and column
 * count. initViews ticks the mode passed in the intent; a tap hands the position to
 * finishWithSelection, which returns mode 3 with the current grid size, returns an empty result
 * when nothing applies, or calls applyIconSizeMode. That method briefly switches the global
 * IconGridLayout mode to recompute the layout, copies the resulting metrics into
 * FontAndIconSettings for later row calculations, then restores the original mode and lays out
 * again before finishing.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.IconGridLayout;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class IconSizeSettings extends AbsSettingsActivity
    implements AdapterView.OnItemClickListener {

    private Intent intent;
    private IosLikeListContainer listContainer;
    private List items;
    private SharedPreferences prefs;
    private int iconSizeMode;
    /**
     * Row count from "icon_suitable_row"; a value of 0 blocks switching to modes 1 and 2.
     */
    private int suitableRow;

    /**
     * The global mode at open time, restored after each trial layout.
     */
    private int defaultSizeMode;

    private Context context;
    private int selectedIndex;

    public final static int[] sizeLabelIds = new int[]{
            R.string.font_size_bigs,
            R.string.font_size_middle,
            R.string.font_size_small,
            R.string.font_sizes,
    };

    /**
     * Parallel to sizeLabelIds, and each value equals its index, so onItemClick can pass the list
     * position straight on as a mode.
     */
    public final static int[] sizeModes = new int[] {
            0,
            1,
            2,
            3
    };

    @Override
    protected void initViews() {
        context = this;

        intent = getIntent();
        prefs = SettingsHelper.getInstance(this).getPreferences();
        iconSizeMode = intent.getIntExtra("icon_size_mode", IconGridLayout.iconSizeMode);
        suitableRow = intent.getIntExtra("icon_suitable_row", 0);
        setTitle(R.string.icon_size_settings);
        defaultSizeMode = IconGridLayout.iconSizeMode;

        listContainer = new IosLikeListContainer(this);
        items = new ArrayList();
        for(int i = 0; i < sizeLabelIds.length; i++) {
            SettingsItem item = new SettingsItem("icon_size_mode_" + i, 4,
                    null, getString(sizeLabelIds[i]), "false", null);
            if(iconSizeMode == sizeModes[i]) {
                selectedIndex = i;
                item.value = "true";
            }
            items.add(item);
        }
        listContainer.setDescription(getResources().getString(R.string.setting_icon_best_fit_desc));
        listContainer.setItems(items);
        listContainer.getListView().setOnItemClickListener(this);
        addView(listContainer);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(selectedIndex != position) {
            SettingsItem oldItem = (SettingsItem) items.get(selectedIndex);
            SettingsItem newItem = (SettingsItem) items.get(position);
            oldItem.value = "false";
            newItem.value = "true";
            listContainer.refresh();
            selectedIndex = position;
        }
        finishWithSelection(position);
    }

    /**
     * Modes 0 to 2 are applied only when they differ from the current mode, and 1 and 2 also need
     * a nonzero suitable row; otherwise the switch breaks out and the result carries no extras.
     * Example: with current mode 2, tapping 2 returns RESULT_OK with an empty intent.
     */
    private void finishWithSelection(final int sizeMode) {
        Intent result = new Intent();
        switch (sizeMode) {
            case 0 :
                if(iconSizeMode != 0) {
                    applyIconSizeMode(0);
                    // applyIconSizeMode sets its own result and finishes, so the shared exit below
                    // must be skipped.
                    return;
                }
                break;
            case 1 :
                if(iconSizeMode != 1 && suitableRow != 0) {
                    applyIconSizeMode(1);
                    return;
                }
                break;
            case 2 :
                if(iconSizeMode != 2 && suitableRow != 0) {
                    applyIconSizeMode(2);
                    return;
                }
                break;
            case 3:
                // Mode 3 returns the grid size currently held in IconGridLayout.
                result.putExtra("icon_size_mode",3);
                result.putExtra("icon_row",IconGridLayout.rowCount);
                result.putExtra("icon_column",IconGridLayout.columnCount);
                break;
        }

        setResult(Activity.RESULT_OK,result);
        finish();
    }

    private void applyIconSizeMode(int mode) {
        int row = IconGridLayout.rowCount;
        int column = IconGridLayout.columnCount;
        // Trial layout: the global mode is set to the candidate and settingsLoaded is raised
        // before initLayout recomputes the counts and metrics.
        IconGridLayout.iconSizeMode = mode;
        IconGridLayout.settingsLoaded = true;
        IconGridLayout.initLayout(context);

        // Either way row and column end up holding the counts from the trial layout, which is what
        // mode 0 returns.
        if(row != IconGridLayout.rowCount || IconGridLayout.columnCount != column) {
            row = IconGridLayout.rowCount;
            column = IconGridLayout.columnCount;
        }

        IconGridLayout.iconSizeMode = defaultSizeMode;
        // Modes other than 0 return the suitable row and the saved suitable column, or
        // preferredColumns when the saved column is 0.
        if(mode != 0) {
            row = suitableRow;
            column = prefs.getInt("icon_suitable_column",0);
            if(column == 0) {
                column = IconGridLayout.preferredColumns;
            }
        }

        Intent data = new Intent();
        data.putExtra("icon_size_mode",mode);
        data.putExtra("icon_row",row);
        data.putExtra("icon_column",column);

        // Copied while the trial layout's values are still in place, before the second initLayout;
        // IconRowSettings.computeSuitableRow later reads these defaults.
        FontAndIconSettings.defaultIconSize = IconGridLayout.iconSize;
        FontAndIconSettings.defaultLabelHeight = IconGridLayout.labelHeight;
        FontAndIconSettings.defaultVisibleRows = IconGridLayout.visibleRowCount;
        FontAndIconSettings.defaultDockHeight = IconGridLayout.dockHeight;
        FontAndIconSettings.defaultLabelSpace = IconGridLayout.labelSpace;
        FontAndIconSettings.largeIconsEnabled = IconGridLayout.fitsColumns(4);
        // mediumIconsEnabled is only updated when four columns fit; otherwise it keeps its earlier
        // value.
        if(FontAndIconSettings.largeIconsEnabled) {
            FontAndIconSettings.mediumIconsEnabled = IconGridLayout.fitsColumns(5);
        }
        setResult(Activity.RESULT_OK,data);
        // Lowers the flag and lays out again so IconGridLayout is recomputed with the restored
        // mode.
        IconGridLayout.settingsLoaded = false;
        IconGridLayout.initLayout(context);
        finish();
    }
}
