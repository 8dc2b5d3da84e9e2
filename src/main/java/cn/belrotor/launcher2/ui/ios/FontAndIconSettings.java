/*
 * Hosts a settings page for the launcher's icon grid and label font. It copies the live values
 * from IconGridLayout, Launcher and the preferences into working fields, opens one sub page per
 * list row, and takes each sub page's result back into those fields. Nothing is stored until Done.
 * Then the changed values are written to the preferences, a grid change is applied to the launcher
 * model after a confirmation dialog, and the launcher restarts. The static default and enabled
 * flags are shared with other pages; IconColumnSettings reads the icon flags.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.ConfirmDialogHelper;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.launcher2.IconGridLayout;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.theme.manager.online.ChangedIconSizeActivity;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class FontAndIconSettings extends AbsSettingsActivity implements OnItemClickListener {

    private SharedPreferences preferences;
    private List settingItems;
    private Button doneButton;

    /**
     * Snapshots of the IconGridLayout values as they stood when initViews last ran; being static,
     * they outlive this instance.
     */
    public static int defaultIconSize;
    public static int defaultLabelHeight;
    public static int defaultVisibleRows;

    public static int defaultDockHeight;
    public static int defaultLabelSpace;

    /**
     * Working copies that the sub pages edit; onClick compares them with the live IconGridLayout
     * and Launcher values to decide whether anything must be saved.
     */
    public int iconRow;
    public int iconColumn;
    public int suitableIconRow;
    public float fontSizeRate;
    public int fontColor;
    public int iconSizeMode;
    public Context hostContext;

    /**
     * Which column ranges fit on screen, set in initViews; IconColumnSettings reads
     * largeIconsEnabled and mediumIconsEnabled to trim its choices, so this page must have run
     * initViews before that page opens.
     */
    public static boolean largeIconsEnabled = false;
    public static boolean mediumIconsEnabled = false;
    public static boolean wideIconsEnabled = false;
    public static boolean compactIconsEnabled = false;

    @Override
    protected void initViews() {
    	defaultIconSize = IconGridLayout.iconSize;
        defaultLabelHeight = IconGridLayout.labelHeight; 
        defaultVisibleRows = IconGridLayout.visibleRowCount;

        defaultDockHeight = IconGridLayout.dockHeight;
        defaultLabelSpace = IconGridLayout.labelSpace;

        // icon choice options
        largeIconsEnabled = IconGridLayout.fitsColumns(4);
        // mediumIconsEnabled is only recomputed when four columns fit; otherwise it keeps the
        // value it last held, and IconColumnSettings checks largeIconsEnabled first in that case.
        if (largeIconsEnabled) {
            mediumIconsEnabled = IconGridLayout.fitsColumns(5);
        }

    	hostContext = this;
        preferences = SettingsHelper.getInstance(this).getPreferences();
        iconSizeMode = IconGridLayout.iconSizeMode;
        iconRow = IconGridLayout.preferredRows;
        iconColumn = IconGridLayout.preferredColumns;
        fontSizeRate = Launcher.fontSizeRate;
        // -2 is the same value as the first, automatic entry of FontColorSettings.colorValues, so
        // an unset color is labelled as automatic.
        fontColor = preferences.getInt("font_color", -2);
        suitableIconRow = preferences.getInt("icon_suitable_row", 0);

        setTitle(R.string.setting_icon_best_fit_title);

        // The right title bar button becomes Done; its clicks arrive in onClick.
        doneButton = getRightButton();
        doneButton.setOnClickListener(this);
        doneButton.setText(R.string.icon_design_done);
        doneButton.setVisibility(View.VISIBLE);

        IosLikeListContainer settingList = new IosLikeListContainer(this);
        SettingsArrayParser parser = SettingsArrayParser.getInstance(this, R.array.settings_begin, R.array.settings_end);
        // The item order in this array must match the positions handled in onItemClick.
        settingItems = parser.parseItems(R.array.fontandiconsettings);
        updateItemLabels(settingItems);
        settingList.setItems(settingItems);
        settingList.getListView().setOnItemClickListener(this);
        this.addView(settingList);
    }

    /**
     * Sets each item's summary from the working fields by matching its key; items with other keys
     * keep their parsed summary. Runs at start and after every accepted sub page result.
     */
    private void updateItemLabels(List settingItems) {
        for (int i = 0; i < settingItems.size(); i++) {
            SettingsItem settingItem = (SettingsItem) settingItems.get(i);
            if (settingItem.getKey().equals("font_color")) {
                updateFontColorItem(settingItem);
            }else if(settingItem.getKey().equals("font_size_rate")){
                updateFontSizeItem(settingItem);
            }else if(settingItem.getKey().equals("icon_row")){
                updateIconRowItem(settingItem);
            }else if(settingItem.getKey().equals("icon_column")){
                updateIconColumnItem(settingItem);
            }else if(settingItem.getKey().equals("icon_size_mode")){
                updateIconSizeItem(settingItem);
            }
        }
    }

    /**
     * Opens the sub settings page of the clicked list item.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = null;
        // The position picks the sub page and also serves as its request code, which
        // onActivityResult switches on; positions outside 0 to 4 open nothing. Each sub page gets
        // the current working value, not the saved one, so repeated edits build on each other.
        switch (position) {
            case 0:
                intent = new Intent(hostContext, IconSizeSettings.class);
                intent.putExtra("icon_size_mode", iconSizeMode);
                intent.putExtra("icon_suitable_row", suitableIconRow);
                startActivityForResult(intent, 0);
                break;
            case 1:
                intent = new Intent(hostContext, IconRowSettings.class);
                intent.putExtra("icon_size_mode", iconSizeMode);
                intent.putExtra("icon_row", iconRow);
                startActivityForResult(intent, 1);
                break;
            case 2:
                intent = new Intent(hostContext, IconColumnSettings.class);
                intent.putExtra("icon_size_mode", iconSizeMode);
                intent.putExtra("icon_column", iconColumn);
                startActivityForResult(intent, 2);
                break;
            case 3:
                intent = new Intent(hostContext, FontSizeSettings.class);
                intent.putExtra("font_size_rate", fontSizeRate);
                startActivityForResult(intent, 3);
                break;
            case 4:
                intent = new Intent(hostContext, FontColorSettings.class);
                intent.putExtra("font_color", fontColor);
                startActivityForResult(intent, 4);
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub page, or any result other than RESULT_OK, leaves the working values
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0: {
                // The icon size page may return row and column counts too; any extra it omits
                // falls back to the live IconGridLayout value, not to the working value, so an
                // earlier unsaved row or column edit is replaced.
                iconSizeMode = data.getIntExtra("icon_size_mode", IconGridLayout.iconSizeMode);
                iconRow = data.getIntExtra("icon_row", IconGridLayout.preferredRows);
                iconColumn = data.getIntExtra("icon_column", IconGridLayout.preferredColumns);
            }
            break;
            case 1: {
                iconRow = data.getIntExtra("icon_row", IconGridLayout.preferredRows);
            }
            break;
            case 2: {
                iconColumn = data.getIntExtra("icon_column", IconGridLayout.preferredColumns);
            }
            break;
            case 3: {
                fontSizeRate = data.getFloatExtra("font_size_rate", Launcher.fontSizeRate);
            }
            break;
            case 4: {
                fontColor = data.getIntExtra("font_color", Launcher.fontColor);
            }
            break;
            default: {
                break;
            }

        }
        updateItemLabels(settingItems);
    }

    private void updateFontColorItem(SettingsItem settingItem) {
        // Linear search of the parallel color arrays; when fontColor matches no entry, the summary
        // and icon stay as they were.
        for (int i = 0; i < FontColorSettings.colorValues.length; i++) {
            if (FontColorSettings.colorValues[i] == fontColor) {
                settingItem.setSummary(getString(FontColorSettings.colorLabels[i]));
                settingItem.setValueDrawables(FontColorSettings.getColorIcon(this.getResources(), i), null, null, null);
            }
        }
    }

    private void updateFontSizeItem(SettingsItem settingItem) {
        for (int i = 0; i < FontSizeSettings.sizeRates.length; i++) {
            // Exact float comparison works for rates returned by FontSizeSettings, since they are
            // taken from sizeRates itself; for example a returned 1.0f matches index 1 and shows
            // the font_size_middle label.
            if (FontSizeSettings.sizeRates[i] == fontSizeRate) {
                settingItem.setSummary(getString(FontSizeSettings.sizeLabels[i]));
            }
        }
    }

    private void updateIconSizeItem(SettingsItem settingItem) {
        for (int i = 0; i < IconSizeSettings.sizeModes.length; i++) {
            if (IconSizeSettings.sizeModes[i] == iconSizeMode) {
                settingItem.setSummary(getString(IconSizeSettings.sizeLabelIds[i]));
            }
        }
    }

    private void updateIconRowItem(SettingsItem settingItem) {
        settingItem.setSummary(String.valueOf(iconRow));
    }


    private void updateIconColumnItem(SettingsItem settingItem) {
        settingItem.setSummary(String.valueOf(iconColumn));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.buttonLeft:
                finish();
                break;
            case R.id.buttonRight: {
                // With rows and columns unchanged, other changes are saved at once; when nothing
                // changed at all, break leaves the switch and the page stays open.
                if (iconRow == IconGridLayout.preferredRows &&
                        iconColumn == IconGridLayout.preferredColumns) {
                    if(iconSizeMode == IconGridLayout.iconSizeMode
                            && fontSizeRate == Launcher.fontSizeRate
                            && fontColor == Launcher.fontColor){
                        break;
                    }else{
                        saveSettings();
                    }
                } else {
                    showSaveConfirmDialog();
                }

            }break;
        }

    }

    // Grid size changes are saved only after the user confirms.
    void showSaveConfirmDialog(){
        ConfirmDialogHelper.show(this,getResources().getString(R.string.settings_icon_setting_hint_content),getResources().getString(R.string.settings_icon_setting_hint_title), new SaveSettingsListener(this),this);

    }

    /**
     * Writes only values that differ from the live ones. Each later change overwrites the toast
     * text, so the last one applies. With font size and columns both changed, the column message
     * is shown, and an icon size change overrides every other message.
     */
    final void saveSettings() {
        String toastString = "";
        SharedPreferences.Editor editor = preferences.edit();
        boolean reloadModel = false;
        if (fontSizeRate != Launcher.fontSizeRate) {
            editor.putFloat("font_size_rate", fontSizeRate);
            toastString = getString(R.string.ChangedFontSizes);
        }

        if (fontColor != Launcher.fontColor) {
            editor.putInt("font_color", fontColor);
            toastString = getString(R.string.ChangedFontColors);
        }

        if (iconRow != IconGridLayout.preferredRows) {
            editor.putInt("icon_row", iconRow);
            toastString = getString(R.string.ChangedIconRows);
            // Only row or column changes make the model rebuild its grid below.
            reloadModel = true;
        }

        if (iconColumn != IconGridLayout.preferredColumns) {
            editor.putInt("icon_column", iconColumn);
            toastString = getString(R.string.ChangedIconClumnNubers);
            reloadModel = true;
        }

        if (iconSizeMode != IconGridLayout.iconSizeMode) {
            editor.putInt("icon_size_mode", iconSizeMode);
            toastString = getString(R.string.apply_icon);
        }

        // commit() writes synchronously, so the new values are stored before the launcher
        // restarts.
        editor.commit();

        if (reloadModel) {
            LauncherApplication app = (LauncherApplication) getApplication();
            app.getLauncherModel().applyGridSize(this, iconRow, iconColumn);
        }

        // The cache is told to ignore icons stored in the database. Then the theme change page
        // starts, and the restart comes last.
        ItemCache.getInstance(null).setIgnoreDbIcon(true);
        launchThemeChangeActivity(this);
        showToastAndRestart(this, toastString);
    }

    public void showToastAndRestart(Context context, String message) {
        showToast(context, message);
        // The calling thread sleeps 2000 ms so the toast can appear before restartLauncher runs;
        // an interruption only prints the stack trace and the restart still happens.
        long durationTime = 2000L;
        try {
            Thread.sleep(durationTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        BitmapScaler.restartLauncher(this);
    }

    public void launchThemeChangeActivity(Context context){
        Intent i = new Intent(this, ChangedIconSizeActivity.class);
        // The extras describe this launcher to ChangedIconSizeActivity, with a PendingIntent built
        // from a copy of this page's launch intent; FLAG_IMMUTABLE keeps the receiver from
        // altering that intent.
        i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("pkg", this.getPackageName());
        i.putExtra("", Launcher.class.getName());
        i.putExtra("default_theme", "mobi.ralvoto.launcher7pro/base_theme");
        i.putExtra("pending_intent", PendingIntent.getActivity(getBaseContext(), 0,
                new Intent(getIntent()), PendingIntent.FLAG_IMMUTABLE));
        startActivity(i);
    }

    /**
     * @param context    共通Context
     * @param message    显示的信息
     */
    private void showToast(Context context, String message) {
        // The toast is shown from a new thread, which needs its own Looper before a Toast can be
        // made; Looper.loop() then blocks for the life of that thread.
        new Thread("toast") {
            public void run() {
                Looper.prepare();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
            ;
        }.start();
    }
}
