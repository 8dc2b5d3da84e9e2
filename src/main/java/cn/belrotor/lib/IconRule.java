package cn.belrotor.lib;

/**
 * How IconRenderer draws one icon: the theme frame (background index), the scale mode of the
 * theme renderer with the icon's alpha, and the rounded-corner, crystal and 3D effects.
 */
public class IconRule {
    private static final IconRule instance = new IconRule();

    public int background;
    public int scalingRule = 3;
    public int alpha = 255;
    public boolean roundedCorners;
    public boolean crystalMask;
    public boolean enhancement3d;

    /**
     * The rule that applies to icons that have no rule of their own.
     */
    public static IconRule getInstance() {
        return instance;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public void setScalingRule(int scalingRule, int alpha) {
        this.scalingRule = scalingRule;
        this.alpha = alpha;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    public void setCrystalMask(boolean crystalMask) {
        this.crystalMask = crystalMask;
    }

    public void set3dEnhancement(boolean enhancement3d) {
        this.enhancement3d = enhancement3d;
    }
}
