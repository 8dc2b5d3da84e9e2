package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The app lock keeps its data on external storage, so it works only while that is mounted.
 * Holds the lock: its mode (0 pattern, 1 password) and the secret that opens it.
 */
public class AppLockManager {
    private final SharedPreferences prefs;

    AppLockManager(Context context) {
        prefs = context.getSharedPreferences("applock", Context.MODE_PRIVATE);
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when a lock of either mode is set. */
    public boolean hasLock() {
        return prefs.contains("secret_0") || prefs.contains("secret_1");
    }

    public boolean checkPassword(String secret) {
        return secret.equals(prefs.getString("secret_" + getLockMode(), null));
    }

    /** The secret becomes the lock of this mode, which is the mode in force from now on. */
    public void setLock(int mode, String secret) {
        prefs.edit().putString("secret_" + mode, secret).putInt("mode", mode).commit();
    }

    public int getLockMode() {
        return prefs.getInt("mode", 1);
    }

    public void resetLock(int mode) {
        prefs.edit().remove("secret_" + mode).commit();
    }
}
