/*
 * Fills the icon grid with the owner's app components and overrides only how an entry becomes a
 * drawable. The base adapter's theme manager is therefore passed as null; it is used only in the
 * base loadIcon, which is replaced here.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** The icons of the launchable apps (their components). */
class ApplicationIconAdapter extends IconGridAdapter {
    private final PackageManager packageManager;

    ApplicationIconAdapter(IosLikeIconApplicationIconActivity context, IosLikeIconApplicationIconActivity owner) {
        super(context, owner.apps, null);
        packageManager = owner.packageManager;
    }

    @Override
    Drawable loadIcon(Object entry) {
        try {
            // If the component is no longer installed, the system's default activity icon is shown
            // instead of failing.
            return packageManager.getActivityIcon((ComponentName) entry);
        } catch (PackageManager.NameNotFoundException e) {
            return packageManager.getDefaultActivityIcon();
        }
    }
}
