/*
 * Puts the tapped background's grid position under "background_key" on the owner's intent. The
 * caller therefore receives an index into the backgrounds list, not a name.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;

/** Returns the index of the picked background ("background_key"). */
class BackgroundIconClickListener extends IconPickListener {
    private final IosLikeIconBackgroundActivity owner;

    BackgroundIconClickListener(IosLikeIconBackgroundActivity owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    Intent putChoice(int position) {
        return owner.intent.putExtra("background_key", position);
    }
}
