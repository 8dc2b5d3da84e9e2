/*
 * Keeps one process-wide instance, created on the first getInstance call, that wraps the app's
 * default shared preferences.
 */
package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The launcher's settings: the application's default preferences.
 */
public class SettingsHelper {
    private static SettingsHelper sInstance;
    private final SharedPreferences preferences;

    private SettingsHelper(Context context) {
        // The application context is used so that the singleton does not keep hold of whichever
        // activity asked first.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Synchronized so that two first calls cannot build two instances; the context of any later
     * call is ignored.
     */
    public static synchronized SettingsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsHelper(context);
        }
        return sInstance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
