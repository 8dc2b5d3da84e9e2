/*
 * Offers a list of home-screen row counts and returns the one tapped to the caller. initViews
 * builds the candidate rows 2 to 6, narrows them using the icon size mode from the launching
 * intent and the cached metrics in FontAndIconSettings, then shows one check item per remaining
 * row with the current row ticked. A tap moves the tick, puts the chosen row under "icon_row" in
 * the result with RESULT_OK and finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.IconGridLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class IconRowSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

    private Intent intent;
    private IosLikeListContainer listContainer;
    /**
     * SettingsItem rows in the same order as rowList, so one list position indexes both.
     */
    private List items;
    public final static int[] rowOptions = {
            2, 3, 4, 5, 6
    };
    /**
     * Candidate row counts left after trimming, held as boxed Integers in a raw list.
     */
    private List rowList;
    private int iconRow;
    private int iconSizeMode;

    /**
     * Position of the ticked item; stays 0 when the current row is not among the candidates.
     */
    private int selectedIndex;

    @Override
    protected void initViews() {
        intent = getIntent();
        // Both extras fall back to the global IconGridLayout values when the caller passes none.
        iconSizeMode = intent.getIntExtra("icon_size_mode", IconGridLayout.iconSizeMode);
        iconRow = intent.getIntExtra("icon_row", IconGridLayout.preferredRows);
        setTitle(R.string.icon_row_settings);
        rowList = new ArrayList(rowOptions.length);
        for(int i : rowOptions) {
            rowList.add(i);
        }
        // Mode 3 drops row count 2, giving [3, 4, 5, 6], and on screens at most 320 high also
        // drops index 3, leaving [3, 4, 5].
        if(iconSizeMode == 3) {
            rowList.remove(0);
            if(IconGridLayout.screenHeight <= 320) {
                rowList.remove(3);
            }
        } else {
            // The first argument is the visible row count.
            trimRowsByMode(FontAndIconSettings.defaultVisibleRows,computeSuitableRow(),rowList);
        }
        listContainer = new IosLikeListContainer(this);
        items = new ArrayList();
        for(int i = 0; i < rowList.size(); i++) {
            SettingsItem item = new SettingsItem("icon_row_" + i, 4,
                    null, String.valueOf(rowList.get(i)), "false", null);
            // If iconRow matches no candidate, no item is ticked and selectedIndex keeps 0.
            if(iconRow == (Integer) rowList.get(i)) {
                selectedIndex = i;
                item.value = "true";
            }
            items.add(item);
        }
        listContainer.setItems(items);
        listContainer.getListView().setOnItemClickListener(this);
        addView(listContainer);
    }

    /**
     * Narrows rowList to two rows around iconRow - 1; used when computeSuitableRow found no room
     * for an extra row. From [2, 3, 4, 5, 6]: a target of 6 gives [5, 6], 5 gives [4, 5], 4 gives
     * [3, 4], 3 gives [2, 3]; a target of 2 or one not in the list leaves index 0 and keeps all
     * five rows.
     */
    private void trimRowsByOffset(final int iconRow,List rowList) {
        int selectedRow = iconRow - 1;
        int selectedRowIndex = 0;
        for(int i = 0; i< rowList.size();i++) {
            if((Integer)rowList.get(i) == selectedRow) {
                selectedRowIndex = i;
            }
        }
        if(selectedRowIndex == rowList.size() - 1) {
            while(rowList.size() > 2) {
                rowList.remove(0);
            }
        } else if(selectedRowIndex == rowList.size() - 2) {
            rowList.remove(rowList.size() - 1);
            while(rowList.size() > 2) {
                rowList.remove(0);
            }
        } else if(selectedRowIndex == rowList.size() - 3) {
            while(rowList.size() > 3) {
                rowList.remove(rowList.size() - 1);
            }
            while(rowList.size() > 2) {
                rowList.remove(0);
            }
        } else if(selectedRowIndex == rowList.size() - 4) {
            while(rowList.size() > 2) {
                rowList.remove(rowList.size() - 1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only moves the tick when a different item is tapped; the row is returned either way.
        if(selectedIndex != position) {
            SettingsItem oldItem = (SettingsItem) items.get(selectedIndex);
            SettingsItem newItem = (SettingsItem) items.get(position);
            oldItem.value = "false";
            newItem.value = "true";
            listContainer.refresh();
            selectedIndex = position;
        }
        returnSelectedRow(position);
    }

    private void returnSelectedRow(int position) {
        Intent data = new Intent();
        // The raw list yields Object, so the cast selects the Serializable overload of putExtra
        // for the boxed row count.
        data.putExtra("icon_row", (Serializable) rowList.get(position));
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    // Returns the row count that still fits the available screen height, or 0.
    private int computeSuitableRow() {
        int itemHeight = FontAndIconSettings.defaultLabelHeight
                + FontAndIconSettings.defaultIconSize;
        // The row height times (defaultVisibleRows + 1) rows; itemHeight is label height plus icon
        // size. Example: (100 + 10) * (4 + 1) = 550.
        int contentHeight = (itemHeight + FontAndIconSettings.defaultLabelSpace)
                * (FontAndIconSettings.defaultVisibleRows + 1);
        int dockHeight = FontAndIconSettings.defaultDockHeight
                + FontAndIconSettings.defaultLabelSpace;
        // Screen height left once the status and navigation bars are taken off.
        int availableHeight = IconGridLayout.screenHeight
                - IconGridLayout.statusBarHeight
                - IconGridLayout.navigationBarHeight;
        // Continuing the example above, 550 of content plus a dock of, say, 90 + 10 = 100 fits an
        // available height of 1200, so the result is 5; an available height of 600 gives 0.
        if (contentHeight + dockHeight <= availableHeight)
            return FontAndIconSettings.defaultVisibleRows + 1;
        else return 0;
    }

    /**
     * Narrows rowList to three rows around iconSizeRows - 1, which is the visible row count when
     * computeSuitableRow succeeded; when it returned 0 the work passes to trimRowsByOffset. From
     * [2, 3, 4, 5, 6]: 6 gives [4, 5, 6], 5 gives [3, 4, 5], 4 gives [2, 3, 4]; 3, 2 or a value
     * not in the list keep all five.
     */
    private void trimRowsByMode(final int iconRow,final int iconSizeRows, List rowList) {
        if(iconSizeRows > 1) {
            int sizeRow = iconSizeRows - 1;
            int selectedRowIndex = 0;
            for (int i = 0; i < rowList.size(); i++) {
                if ((Integer) rowList.get(i) == sizeRow) {
                    selectedRowIndex = i;
                }
            }
            if(selectedRowIndex == rowList.size() - 1) {
                while(rowList.size() > 3) {
                    rowList.remove(0);
                }
            } else if(selectedRowIndex == rowList.size() - 2) {
                rowList.remove(rowList.size() - 1);
                rowList.remove(0);
            } else if(selectedRowIndex == rowList.size() -3) {
                while(rowList.size() > 3) {
                    rowList.remove(rowList.size() - 1);
                }
            }
        } else {
            // Here iconRow is the visible row count passed from initViews, not the field of the
            // same name.
            trimRowsByOffset(iconRow,rowList);
        }
    }
}
