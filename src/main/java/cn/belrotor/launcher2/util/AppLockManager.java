package cn.belrotor.launcher2.util;

import android.os.Environment;

/**
 * The app lock keeps its data on external storage, so it works only while that is mounted.
 */
public class AppLockManager {
    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
