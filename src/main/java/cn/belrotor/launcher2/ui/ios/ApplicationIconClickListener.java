/*
 * Puts the picked app on the owner's intent as a flattened component string under
 * "application_icon_key". The base listener then returns that intent and closes the screen.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Intent;

/** Returns the picked app's component ("application_icon_key"). */
class ApplicationIconClickListener extends IconPickListener {
    private final IosLikeIconApplicationIconActivity owner;

    ApplicationIconClickListener(IosLikeIconApplicationIconActivity owner) {
        super(owner);
        this.owner = owner;
    }

    @Override
    Intent putChoice(int position) {
        // The position indexes owner.apps, the same list the grid adapter shows.
        return owner.intent.putExtra("application_icon_key",
                ((ComponentName) owner.apps.get(position)).flattenToString());
    }
}
