package cn.belrotor.launcher2;

import android.view.animation.Transformation;

/**
 * The way back of FoldAnimation: the icon comes from the zoomed-out place into its cell.
 */
public class UnfoldAnimation extends FoldAnimation {

    public UnfoldAnimation(float x, float y, int centreX, int centreY, int iconSize, int screenWidth,
            int fromX, int fromY) {
        super(x, y, centreX, centreY, iconSize, screenWidth, fromX, fromY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(1f - interpolatedTime, t);
    }
}
