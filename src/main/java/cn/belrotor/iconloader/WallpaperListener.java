/*
 * Appends the image attribute of each <Wallpaper> start tag to themeConfig.wallpapers, so several
 * tags give several wallpapers. A tag without image adds nothing.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * <Wallpaper image="name"/>: a wallpaper of the theme.
 */
final class WallpaperListener implements StartElementListener {
    final ThemeConfig themeConfig;

    WallpaperListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        String image = attributes.getValue("image");
        if (image != null) {
            themeConfig.wallpapers.add(image);
        }
    }
}
