package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Intent;

import cn.belrotor.launcher2.LauncherModel;

/**
 * Asks for the app-lock password before a locked app starts or the lock settings open, and starts
 * the screen that sets a lock.
 */
public class LockHelper {
    private AppLockManager lockManager;

    public AppLockManager getAppLockManager() {
        if (lockManager == null) {
            lockManager = new AppLockManager(LauncherModel.application);
        }
        return lockManager;
    }

    /**
     * Starts the password box for a result with requestCode; on success the caller starts the
     * "appIntent" extra it gets back. Returns false when no lock is set: nothing to ask then.
     */
    public boolean requestUnlock(Activity activity, int requestCode, Intent intent, String title,
            String message) {
        if (!getAppLockManager().hasLock()) {
            return false;
        }
        Intent verify = new Intent();
        verify.setClassName(activity, "cn.belrotor.launcher2.ApplockVerifyBox");
        verify.putExtra("appIntent", intent);
        activity.startActivityForResult(verify, requestCode);
        return true;
    }

    /** Opens the hidden-apps and lock settings for a result. */
    public void open(Activity activity, int requestCode, Intent intent, String title, String message) {
        Intent settings = new Intent();
        settings.setClassName(activity, "cn.belrotor.launcher2.ui.ios.HideAppSettingActivity");
        activity.startActivityForResult(settings, requestCode);
    }

    /** The password box, in the mode that stores what is typed as the lock of this mode. */
    public void startSetLock(Activity activity, int requestCode, int mode) {
        Intent set = new Intent();
        set.setClassName(activity, "cn.belrotor.launcher2.ApplockVerifyBox");
        set.putExtra("setLock", mode);
        activity.startActivityForResult(set, requestCode);
    }

    public int getLockMode() {
        return getAppLockManager().getLockMode();
    }

    public void resetLock(int mode) {
        getAppLockManager().resetLock(mode);
    }
}
