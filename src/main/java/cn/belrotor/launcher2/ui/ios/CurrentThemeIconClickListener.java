/*
 * Returns the tapped icon's name, not its position, under "current_theme_key".
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;

/** Returns the name of the picked theme icon ("current_theme_key"). */
class CurrentThemeIconClickListener extends IconPickListener {
    private final IosLikeIconCurrentThemeActivity owner;

    CurrentThemeIconClickListener(IosLikeIconCurrentThemeActivity owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    Intent putChoice(int position) {
        // The name is read from currentIcons, the same list the grid adapter shows, so grid
        // positions line up with it.
        return owner.intent.putExtra("current_theme_key", (String) owner.currentIcons.get(position));
    }
}
