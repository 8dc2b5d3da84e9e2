package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Whether a point lies within the given half-width and half-height of a rectangle's centre.
 */
public final class HitRegion {
    public static boolean contains(Rect r, int x, int y, int halfWidth, int halfHeight) {
        return Math.abs(x - r.centerX()) < halfWidth && Math.abs(y - r.centerY()) < halfHeight;
    }

    public static boolean contains(RectF r, int x, int y, float halfWidth, float halfHeight) {
        return Math.abs(x - r.centerX()) < halfWidth && Math.abs(y - r.centerY()) < halfHeight;
    }
}
