package cn.belrotor.lib;

import android.content.Context;

/**
 * Holds the application context that the helpers of this package need (BitmapHelper.toDrawable
 * takes its resources for the screen density).
 */
public class LibInitializer {
    private static final LibInitializer instance = new LibInitializer();

    Context context;

    public static LibInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
