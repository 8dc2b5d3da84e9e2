package cn.belrotor.launcher2;

import android.graphics.Canvas;
import android.view.View;

import mobi.ralvoto.wallpaper.DrawCallback;

// Draw callback for the online wallpaper activity; delegates to the launcher.
class WallpaperDrawListener implements DrawCallback {

    final WallpaperOpenListener wallpaperOpener;

    WallpaperDrawListener(WallpaperOpenListener wallpaperOpener) {
        this.wallpaperOpener = wallpaperOpener;
    }

    @Override
    public void draw(Canvas canvas, View view) {
        // Reaches the launcher through the opener, so the opener is kept alive for as long as the
        // callback is.
        this.wallpaperOpener.launcher.drawWorkspaceOn(canvas, view);
    }
}
