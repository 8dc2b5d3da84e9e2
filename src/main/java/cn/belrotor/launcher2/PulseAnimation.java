package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drives the hand-drawn edit-mode swing: each frame invalidates the given area of the layout (all
 * of it when the area is empty). It changes no transformation, so it may be stepped with null.
 */
public class PulseAnimation extends Animation {
    private final CellLayout layout;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public PulseAnimation(CellLayout layout, int left, int top, int right, int bottom) {
        this.layout = layout;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (right > left && bottom > top) {
            layout.postInvalidate(left, top, right, bottom);
        } else {
            layout.postInvalidate();
        }
    }
}
