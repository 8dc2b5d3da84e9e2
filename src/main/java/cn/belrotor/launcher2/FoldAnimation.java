package cn.belrotor.launcher2;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves an icon whose cell centre is (fromX, fromY) away from the point (x, y), as if the grid
 * were zoomed into that point by (screenWidth - iconSize) / iconSize.
 */
public class FoldAnimation extends Animation {
    final float dx;
    final float dy;

    public FoldAnimation(float x, float y, int centreX, int centreY, int iconSize, int screenWidth,
            int fromX, int fromY) {
        float factor = (screenWidth - iconSize) / (float) iconSize;
        dx = (fromX - x) * factor;
        dy = (fromY - y) * factor;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(dx * interpolatedTime, dy * interpolatedTime);
    }
}
