/*
 * Settings page for hidden apps. Its rows unhide every hidden app, set the lock password, or clear
 * app lock records, each behind an app lock check when one is present. pendingAction carries the
 * chosen action across the unlock round trip: it is set before requestUnlock and read when request
 * code 80 returns. Request code 81 is the lock settings page, and 82 is an unlock followed by
 * deleting the records.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.AppLockUris;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class HideAppSettingActivity extends AbsSettingsActivity implements OnItemClickListener {

    /**
     * Static, so the value set before an unlock request is still there when the result comes back.
     */
    public static String pendingAction = "password";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Unlocked: run the action chosen before the unlock request.
        if (80 == requestCode && RESULT_OK == resultCode) {
            handleAuthAction(pendingAction);

        }else if (81 == requestCode && RESULT_OK == resultCode) {
            // The lock settings page succeeded, so the garden switch is turned on.
            SharedPreferences prefs;
            prefs = SettingsHelper.getInstance(this).getPreferences();
            if (prefs != null) {
                prefs.edit().putBoolean("garden_switch", true).commit();
            }
        }else if (82 == requestCode && RESULT_OK == resultCode) {
            // Unlocked for clearing: rows at AppLockUris.notifyUri are deleted with no selection
            // given.
            this.getContentResolver().delete(AppLockUris.notifyUri, null, null);
        }
    }

    @Override
    protected void initViews() {

        setTitle(R.string.garden_list_title);

        SettingsArrayParser parser = SettingsArrayParser.getInstance(this,
                R.array.settings_begin, R.array.settings_end);

        IosLikeListContainer list = new IosLikeListContainer(this);
        List items = parser.parseItems(R.array.hide_app);
        list.setItems(items);
        list.setDescription(parser.parseDescription(R.array.hide_app));
        this.addView(list);

        ListView lv = list.getListView();
        if (null != lv) {
            lv.setOnItemClickListener(this);
        }

    }

    /**
     * Runs the action bound to the key of the clicked item.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Dispatch is by item key, compared case-insensitively, so list order does not matter;
        // unknown keys do nothing.
        SettingsItem settingItem = (SettingsItem) parent.getItemAtPosition(position);
        String settingsKey = settingItem.getKey();

        if ("clear".equalsIgnoreCase(settingsKey)) {
            showClearAllDialog();
        }else if("password".equalsIgnoreCase(settingsKey)){
            verifyThenSetPassword();
        }else if("clear_applock".equalsIgnoreCase(settingsKey)){
            showUnlockAllDialog();
        }
    }

    private void showClearAllDialog() {
        IosLikeDialogBuilder dlg = new IosLikeDialogBuilder(this);
        dlg.setTitle(R.string.unhide_all_apps_title);
        dlg.setMessage(R.string.unhide_all_apps_prompt);

        dlg.setPositiveButton(R.string.ok_button, new UnhideAllAppsListener(this));

        dlg.setNegativeButton(R.string.cancel_button, null).show();
        IosLikeDialogBuilder.getDialog().setCanceledOnTouchOutside(true);

    }
    
    private void showUnlockAllDialog() {
        IosLikeDialogBuilder dlg = new IosLikeDialogBuilder(this);
        dlg.setTitle(R.string.unlock_all_apps_title);
        dlg.setMessage(R.string.unlock_all_apps_prompt);
        dlg.setPositiveButton(R.string.ok_button, new UnlockAllAppsListener(this));
        dlg.setNegativeButton(R.string.cancel_button, null).show();
        IosLikeDialogBuilder.getDialog().setCanceledOnTouchOutside(true);

    }

    /**
     * When appLockHelper is present and requestUnlock returns false, the action runs at once; when
     * it returns true, it runs later from onActivityResult with code 80. With no appLockHelper
     * nothing happens.
     */
    final void verifyThenClearApps() {
        pendingAction = "clear";
        if (null != Launcher.appLockHelper
                && !Launcher.appLockHelper.requestUnlock(this, 80, null, null, null)) {
            handleAuthAction(pendingAction);
        }
    }
    
    final void verifyThenDeleteRecords() {
        // pendingAction is set here, but the code 82 result deletes the records directly without
        // reading it.
        pendingAction = "clear";
        if (null != Launcher.appLockHelper
                && !Launcher.appLockHelper.requestUnlock(this, 82, null, null, null)) {
            this.getContentResolver().delete(AppLockUris.notifyUri, null, null);
        }
    }

    private void verifyThenSetPassword() {
        // Any value other than "clear" leads to the lock settings page in handleAuthAction.
        pendingAction = "password";
        if (null != Launcher.appLockHelper
                && !Launcher.appLockHelper.requestUnlock(this, 80, null, null, null)) {
            handleAuthAction(pendingAction);
        }
    }

    /**
     * A case-insensitive "clear" unhides all apps; every other value opens the lock settings page.
     */
    private void handleAuthAction(final String action) {
        if ("clear".equalsIgnoreCase(action)) {
            disableGarden();
        } else {
            openLockSettings();
        }
    }

    private void disableGarden() {
        SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();
        if (prefs != null) {
            prefs.edit().putBoolean("garden_switch", false).commit();
        }

        ItemCache.getInstance(null).setFolderMode(true);
        // The hidden apps (the garden's, container -200) come back to the home screen.
        Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
        for (Object o : ItemCache.getInstance(null).getAllItems()) {
            if (((ItemInfo) o).getContainer() == -200) {
                // Each item in container -200 is cast to AtomItemInfo, so only such items may sit
                // there.
                launcher.getLauncherModel().unhideItem((AtomItemInfo) o);
            }
        }
        // The loader restarts so the launcher reloads with the unhidden items, then this page
        // closes.
        launcher.getLauncherModel().startLoader(launcher);
        finish();

    }

    private void openLockSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingLockActivity.class);
        // With request code 81, a RESULT_OK result turns garden_switch on in onActivityResult.
        startActivityForResult(intent, 81);
    }


}
