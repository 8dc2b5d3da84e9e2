/*
 * Shows the owner's current theme icon names, each loaded by the base adapter through the owner's
 * theme manager.
 */
package cn.belrotor.launcher2.ui.ios;

/** The current theme's icons. */
class CurrentThemeIconAdapter extends IconGridAdapter {
    CurrentThemeIconAdapter(IosLikeIconCurrentThemeActivity context, IosLikeIconCurrentThemeActivity owner) {
        super(context, owner.currentIcons, owner.iconManager);
    }
}
