/*
 * Static logging methods, each passing a tag and message to LogUtils at one fixed level: d goes
 * through LogUtils.debug, the others through LogUtils.println with an Android Log priority.
 */
package cn.belrotor.launcher2.util;

import android.util.Log;

import cn.belrotor.ioslikeui.util.LogUtils;

/**
 * The launcher's log, one level per method, written through LogUtils.
 */
public final class DebugLog {
    public static void d(String tag, String msg) {
        LogUtils.debug(tag, msg);
    }

    /**
     * log writes at VERBOSE, the lowest Android priority.
     */
    public static void log(String tag, String msg) {
        LogUtils.println(Log.VERBOSE, tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils.println(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.println(Log.ERROR, tag, msg);
    }
}
