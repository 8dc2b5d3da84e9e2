/*
 * Handles a tap in a workspace item's action menu by comparing the tapped row's text with string
 * resources. The choices are rename, hide or unhide, app lock, icon design or replace, add
 * shortcut and app review. The label checks are separate if blocks rather than an else chain, so
 * the handler tests every block, and the menu dialog is dismissed at the end in all cases. Hiding,
 * unhiding and shortcut installation go through the launcher's model and the Launcher helpers.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.NoticeDialog;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;
import cn.belrotor.launcher2.util.AppLockManager;

import mobi.ralvoto.launcher7pro.R;

// Handles the entries of an item's action menu, matched by their label.
class ItemMenuClickListener implements AdapterView.OnItemClickListener {

    final Launcher launcher;
    final View view;
    final AtomItemInfo item;
    final String iconPack;

    ItemMenuClickListener(Launcher launcher, View view, AtomItemInfo item, String iconPack) {
        this.launcher = launcher;
        this.view = view;
        this.item = item;
        this.iconPack = iconPack;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // getChildAt counts only the visible rows, so the first visible position is subtracted;
        // for example, position 7 with row 5 shown first reads child 2.
        TextView label = (TextView) parent.getChildAt(position - parent.getFirstVisiblePosition());
        String text = label.getText().toString();

        if (this.launcher.getResources().getString(R.string.rename_button).equals(text)) {
            if (Launcher.isPluginEnabled()) {
                Launcher.showRenameDialog(this.launcher, this.view, this.item);
            } else {
                NoticeDialog.show(this.launcher);
            }
        }

        if (this.launcher.getResources().getString(R.string.hide_button).equals(text)
                || this.launcher.getResources().getString(R.string.unhide_button).equals(text)) {
            // An item in container -200 with a screen of 0 or more is unhidden; any other item is
            // hidden. The garden view closes once it is visible and no hidden items remain.
            if (this.item.getContainer() == -200L && this.item.getScreen() >= 0) {
                this.launcher.getLauncherModel().unhideItem(this.item);
                Launcher.removeShortcut(this.launcher, this.item, false);
                if (this.launcher.gardenView != null
                        && this.launcher.gardenView.getVisibility() == View.VISIBLE
                        && this.launcher.getLauncherModel().getHiddenCount() <= 0) {
                    this.launcher.hideGarden();
                }
            } else {
                SharedPreferences prefs = this.launcher.getSharedPreferences("settings", Context.MODE_PRIVATE);
                // The prompt appears until HidePromptClickListener stores false, but the item is
                // hidden whether or not the prompt is shown.
                boolean first = prefs.getBoolean("hide_prompt", true);
                if (first) {
                    Launcher.showHideAppPrompt(this.launcher, prefs);
                }
                this.launcher.getLauncherModel().hideItem(this.item);
                Launcher.removeShortcut(this.launcher, this.item, true);
            }
        }

        if (this.launcher.getResources().getString(R.string.applock_verifybox_title).equals(text)
                || this.launcher.getResources().getString(R.string.applock_list_title).equals(text)) {
            // Storage is checked first, then the plugin, then the intent; an item without an
            // intent, or a null cursor, does nothing here.
            if (AppLockManager.isStorageAvailable()) {
                if (Launcher.isPluginEnabled()) {
                    if (this.item.getIntent() != null) {
                        String[] componentInfo = CommonActivity.resolveComponent(this.item.getIntent());
                        ContentResolver cr = this.launcher.getContentResolver();
                        // resolveComponent is expected to return the package name at index 0 and
                        // the class name at index 1, matching the two placeholders in the
                        // selection.
                        String[] selectionArgs = new String[]{componentInfo[0], componentInfo[1]};
                        Cursor cursor = cr.query(
                                AppLockUris.notifyUri,
                                CommonActivity.projection,
                                "pkgName=? AND className=?",
                                selectionArgs, null);
                        if (cursor != null) {
                            boolean exists = cursor.getCount() > 0;
                            cursor.close();
                            // When the component already has a row, the lock screen opens with
                            // request code 101; otherwise only the row is inserted.
                            if (exists) {
                                Launcher.appLockHelper.open(this.launcher, 101, this.item.getIntent(), null, null);
                            } else {
                                ContentValues values = new ContentValues();
                                values.put("pkgName", selectionArgs[0]);
                                values.put("className", selectionArgs[1]);
                                cr.insert(AppLockUris.notifyUri, values);
                            }
                        }
                    }
                } else {
                    Toast.makeText(this.launcher, this.launcher.getResources().getString(R.string.tips_lock_setting_lockmode), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.launcher, R.string.applock_sd_error, Toast.LENGTH_SHORT).show();
            }
        }

        if (this.launcher.getResources().getString(R.string.design).equals(text)
                || this.launcher.getResources().getString(R.string.replace).equals(text)) {
            this.launcher.dismissPendingPopups();
            if (this.item.getContainer() == -200L) {
                this.launcher.gardenView.exitEditMode();
                this.launcher.gardenView.clearSelection();
                this.launcher.gardenView.close();
            }

            Class designerClass;
            int requestCode;
            // The default theme's icon pack opens the designer with request 14; any other theme opens the
            // original-icon screen with request 13. defaultThemePackage must not be null here.
            if (Launcher.defaultThemePackage.equals(this.iconPack)) {
                designerClass = IosLikeIconDesignerActivity.class;
                requestCode = 14;
            } else {
                designerClass = IosLikeIconOriginalIconActivity.class;
                requestCode = 13;
            }

            Intent intent = new Intent(this.launcher, designerClass);
            Bundle extras = new Bundle();
            extras.putParcelable("icon_shortcut_info", this.item);
            intent.putExtras(extras);
            this.launcher.startActivityForResult(intent, requestCode);
            // resumeState is set after the activity starts, so it records that the designer screen
            // is in front.
            Launcher.resumeState = Launcher.resumeStateExternal;
        }

        if (this.launcher.getResources().getString(R.string.add_shortcut_button).equals(text)) {
            // 0 is the default when the setting has never been stored.
            int shortcutPosition = Launcher.prefs.getInt("shortcut_position", 0);
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Intent shortcutIntent = new Intent(this.item.getIntent());
            shortcutIntent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
            shortcutIntent.putExtra("mobi.ralvoto.launcher.allowintaskbar", false);
            intent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
            intent.putExtra("shortcutInfo", this.item);
            intent.putExtra("android.intent.extra.shortcut.NAME", this.item.getTitle());
            // The shortcut intent carries the item itself and its title, and extras mark it as a
            // ShortcutInfo that is not allowed in the task bar.
            this.launchWithAnimation(shortcutPosition, intent);
        }

        if (this.launcher.getResources().getString(R.string.appliction_review).equals(text)) {
            Launcher.openAppReview(this.launcher, this.item);
        }

        this.launcher.listDialog.dismiss();
    }

    /**
     * When widgetLayerMode is 3, or shortcutPosition is 1, the shortcut is installed with false;
     * position 0 installs it with true. Any other value, such as 2 outside mode 3, installs
     * nothing.
     */
    private void launchWithAnimation(int shortcutPosition, Intent intent) {
        if (Launcher.widgetLayerMode == 3) {
            this.launcher.installShortcut(intent, this.launcher.pendingAddInfo, Boolean.valueOf(false));
        } else if (shortcutPosition == 1) {
            this.launcher.installShortcut(intent, this.launcher.pendingAddInfo, Boolean.valueOf(false));
        } else if (shortcutPosition == 0) {
            this.launcher.installShortcut(intent, this.launcher.pendingAddInfo, Boolean.valueOf(true));
        }
    }
}
