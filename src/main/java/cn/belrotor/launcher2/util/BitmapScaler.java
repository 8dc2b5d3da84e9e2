package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;

import mobi.ralvoto.wallpaper.cache.IconDiskCache;

/** Static helpers of the launcher, set up by init when the application starts. */
public class BitmapScaler {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Nothing keeps a licence verdict from one start to the next (the result handler stores none),
     * so every start of the launcher needs the check.
     */
    public static boolean isLicenseCheckNeeded(Context context) {
        return true;
    }

    /** Deletes the cached online-wallpaper thumbnails. */
    public static void clearCache() {
        IconDiskCache.clearCache(appContext);
    }

    /** After an allowed check nothing is left to clear: lets go of the context kept for it. */
    public static void release(Activity launcher) {
        appContext = null;
    }
}
