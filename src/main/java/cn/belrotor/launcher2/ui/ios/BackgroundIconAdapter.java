/*
 * Shows the owner's background names through the base adapter's theme-manager loading path.
 */
package cn.belrotor.launcher2.ui.ios;

/** The theme's icon backgrounds. */
class BackgroundIconAdapter extends IconGridAdapter {
    BackgroundIconAdapter(IosLikeIconBackgroundActivity context, IosLikeIconBackgroundActivity owner) {
        super(context, owner.backgrounds, owner.iconManager);
    }
}
