/*
 * Opens the launcher's wallpaper chooser when its view is clicked.
 */
package cn.belrotor.launcher2;

import android.view.View;

// Opens the wallpaper chooser on click.
class LauncherClickListener implements View.OnClickListener {

    final Launcher launcher;

    LauncherClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        this.launcher.chooseWallpaper();
    }
}
