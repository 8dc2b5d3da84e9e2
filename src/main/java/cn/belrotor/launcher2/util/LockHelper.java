package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks for the app-lock password before a locked app starts.
 */
public class LockHelper {

    /**
     * Starts the password box for a result with requestCode; on success the caller starts the
     * "appIntent" extra it gets back. Returns true, as the box has been started.
     */
    public boolean requestUnlock(Activity activity, int requestCode, Intent intent, String title,
            String message) {
        Intent verify = new Intent();
        verify.setClassName(activity, "cn.belrotor.launcher2.ApplockVerifyBox");
        verify.putExtra("appIntent", intent);
        activity.startActivityForResult(verify, requestCode);
        return true;
    }
}
