/*
 * A process-wide singleton created on first use, holding only the application context.
 */
package cn.belrotor.launcher2.util;

import android.content.Context;

/**
 * One instance per process, made from the application context.
 */
public class LauncherUtil {
    private static LauncherUtil instance;

    private final Context context;

    private LauncherUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls make a single instance; any later call ignores
     * its context argument.
     */
    public static synchronized LauncherUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherUtil(context);
        }
        return instance;
    }
}
