/*
 * A singleton created on first use that reads and writes boolean flags by key in the private
 * preference_store file.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's own flags, kept in one SharedPreferences file.
 */
public class PreferenceStore {
    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("preference_store", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that only one instance exists; only the first caller's context is used,
     * through its application context.
     */
    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // commit writes synchronously, so the flag is stored when this returns.
        prefs.edit().putBoolean(key, value).commit();
    }
}
