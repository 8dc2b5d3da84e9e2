package cn.belrotor.launcher2;

import android.view.animation.Animation;

// Makes an item's icon swing a few times, to show where it is.
class DockAnimHelper {
    final Launcher launcher;

    DockAnimHelper(Launcher launcher) {
        this.launcher = launcher;
    }

    void runAnim(ItemInfo item) {
        for (BubbleTextView icon : launcher.allIcons()) {
            if (icon.getTag() == item) {
                Animation swing = new BounceAnimation(-8f, 8f);
                swing.setDuration(120);
                swing.setRepeatMode(Animation.REVERSE);
                swing.setRepeatCount(5);
                icon.startAnimation(swing);
            }
        }
    }
}
