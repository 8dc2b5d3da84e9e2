package cn.belrotor.iconloader;

/**
 * A wallpaper of a theme package: its image and the id of its small variant (0 if none).
 */
public class WallpaperRef {
    public final String packageName;
    public final int resId;
    public final int smallResId;

    public WallpaperRef(String packageName, int resId, int smallResId) {
        this.packageName = packageName;
        this.resId = resId;
        this.smallResId = smallResId;
    }
}
