/*
 * Converts dips to whole pixels, rounded: 10 dip at density 1.5 gives 15.
 */
package cn.belrotor.ioslikeui.util;

import android.content.Context;

public class DensityUtil {
    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
