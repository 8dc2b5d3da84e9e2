package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.belrotor.launcher2.Launcher;

import mobi.ralvoto.wallpaper.cache.IconDiskCache;

/** Static helpers of the launcher, set up by init when the application starts, and icon bitmap helpers. */
public class BitmapScaler {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The application's context, which outlives the activity that asks (LauncherWidgetManager). */
    public static Context getApplicationContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Starts the home screen afresh in a new process, so the settings it reads at start apply.
     */
    public static void restartLauncher(Context context) {
        Intent intent = new Intent(context, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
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


    public static Bitmap scale(Bitmap source, float factor) {
        return scaleBitmap(source, factor);
    }

    public static Bitmap scaleBitmap(Bitmap source, float factor) {
        if (source == null || factor == 1f) {
            return source;
        }
        int w = Math.max(1, Math.round(source.getWidth() * factor));
        int h = Math.max(1, Math.round(source.getHeight() * factor));
        return Bitmap.createScaledBitmap(source, w, h, true);
    }

    /**
     * Same target: same action, data, type, package, component and categories; extras and flags
     * are not compared.
     */
    public static boolean intentsEqual(Intent a, Intent b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.filterEquals(b);
    }

    /**
     * A half-transparent copy, as hidden items are shown.
     */
    public static Bitmap fadeBitmap(Bitmap source) {
        Bitmap faded = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(0x80);
        new Canvas(faded).drawBitmap(source, 0, 0, paint);
        return faded;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
