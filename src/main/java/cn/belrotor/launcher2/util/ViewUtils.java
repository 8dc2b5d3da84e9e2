package cn.belrotor.launcher2.util;

import android.view.View;

public final class ViewUtils {
    /**
     * Takes a view off the drawing cache while it animates (active false) and puts it back on
     * afterwards (active true), so a stale cached bitmap is not drawn over the running animation.
     */
    public static void setAnimating(View view, boolean active) {
        view.setDrawingCacheEnabled(active);
    }
}
