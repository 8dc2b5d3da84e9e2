package cn.belrotor.launcher2;

import cn.belrotor.lib.IconRule;

/**
 * How an item's icon is drawn: the named icon, the theme frame (position) and scale mode (type),
 * and the label, rounded-corner and shadow switches.
 */
public class IconState {
    public String iconName;
    public int position;
    public int type;
    public boolean showLabel;
    public boolean roundedCorners;
    public boolean shadow;

    public static void copyFromRule(IconRule rule, IconState state) {
        state.position = rule.background;
        state.type = rule.scalingRule;
        state.roundedCorners = rule.roundedCorners;
        state.showLabel = rule.crystalMask;
        state.shadow = rule.enhancement3d;
    }

    public static void copyToRule(IconState state, IconRule rule) {
        rule.setBackground(state.position);
        rule.setScalingRule(state.type, 255);
        rule.setRoundedCorners(state.roundedCorners);
        rule.setCrystalMask(state.showLabel);
        rule.set3dEnhancement(state.shadow);
    }
}
