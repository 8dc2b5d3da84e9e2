package cn.belrotor.launcher2;

import android.content.Intent;
import android.view.View;

import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;

// Opens the online wallpaper activity and lets it draw the launcher as preview.
class WallpaperOpenListener implements View.OnClickListener {

    final Launcher launcher;

    WallpaperOpenListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View v) {
        // The draw callback is registered before the activity starts, so it is already set when
        // the activity draws its preview.
        WallpaperOnlineActivity.setDrawCallback(new WallpaperDrawListener(this));
        Intent intent = new Intent(this.launcher.getBaseContext(), WallpaperOnlineActivity.class);
        this.launcher.startActivity(intent);
    }
}
