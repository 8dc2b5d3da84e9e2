/*
 * Shows the font color choices as a single-choice list and marks the color passed in by the
 * caller. On a click it returns the chosen color value under "font_color" and finishes. The three
 * static arrays are parallel and indexed by list position. FontAndIconSettings also reads them to
 * label its font color row.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.Settings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.lib.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class FontColorSettings extends AbsSettingsActivity implements OnItemClickListener {
    private SharedPreferences preferences;
    /**
     * Entry 0 (-2) is the automatic choice; colorLabels and colorIcons must keep the same length
     * and order, since all three are indexed together.
     */
    public static final int[] colorValues = {-2,
            0xFFFFFFFF, 0xFF000000,
            0xFFFF69B4, 0xFFFFFF00,
            0xFF0000FF, 0xFF00A000,
            0xFFF4C430};
    public static final int[] colorLabels = {R.string.settings_auto,
            R.string.font_color_white, R.string.font_color_black,
            R.string.font_color_pink, R.string.font_color_yellow,
            R.string.font_color_blue, R.string.font_color_green,
            R.string.font_color_croci};
    public static final int[] colorIcons = {R.drawable.font_color_auto,
            R.drawable.font_color_white, R.drawable.font_color_black,
            R.drawable.font_color_pink, R.drawable.font_color_yellow,
            R.drawable.font_color_blue, R.drawable.font_color_green,
            R.drawable.font_color_croci};

    private Intent launchIntent;
    private int selectedIndex;
    private List colorItems;
    private IosLikeListContainer listContainer;
    private int selectedColor;

    @Override
    protected void initViews() {
        preferences = SettingsHelper.getInstance(this).getPreferences();
        launchIntent = getIntent();
        selectedColor = launchIntent.getIntExtra("font_color", Launcher.fontColor);

        setTitle(R.string.font_color);

        listContainer = new IosLikeListContainer(this);
        colorItems = new ArrayList();

        for (int i = 0; i < colorLabels.length; i++) {
            // An item value of "true" marks the selected row; every row starts as "false".
            SettingsItem settingItem = new SettingsItem("font_color_" + i,
                    13, null, getString(colorLabels[i]),
                    "false", null);
            settingItem.setValueDrawables(getColorIcon(getResources(), i), null, null, null);

            // If the incoming color matches no entry, no row is marked and selectedIndex stays 0.
            if (selectedColor == colorValues[i]) {
                selectedIndex = i;
                settingItem.value = "true";
            }

            colorItems.add(settingItem);
        }
        listContainer.setItems(colorItems);
        listContainer.getListView().setOnItemClickListener(this);
        this.addView(listContainer);
    }

    /**
     * Marks the clicked color as selected and returns it to the caller.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position,
                            long id) {
        // Moves the "true" mark from the previous row to the clicked one and redraws; clicking the
        // marked row skips this but still returns its color.
        if (selectedIndex != position) {
            SettingsItem oldItem = (SettingsItem) colorItems.get(selectedIndex);
            SettingsItem newItem = (SettingsItem) colorItems.get(position);
            oldItem.value = "false";
            newItem.value = "true";

            listContainer.refresh();
            selectedIndex = position;
        }
        applyColorSelection(position);
    }

    private void applyColorSelection(final int position) {
        Intent intent = new Intent();
        // Only position 0 turns the automatic flag on; this flag is committed right away, unlike
        // the values FontAndIconSettings stores on Done.
        if( position == 0){
            preferences.edit().putBoolean(Settings.KEY_FONT_COLOR_AUTO,true).commit();
        }else {
            preferences.edit().putBoolean(Settings.KEY_FONT_COLOR_AUTO,false).commit();
        }
        intent.putExtra("font_color", colorValues[position]);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * position must be a valid index into colorIcons; the bitmap is decoded again on each call.
     */
    public static Drawable getColorIcon(Resources resources, int position) {
        Bitmap image = BitmapFactory.decodeResource(resources, colorIcons[position]);
        return BitmapHelper.toDrawable(image);
    }
}
