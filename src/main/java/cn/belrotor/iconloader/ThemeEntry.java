package cn.belrotor.iconloader;

/**
 * One theme in the gallery: where it lives, the ids of its default icon and previews, and its
 * settings.
 */
public class ThemeEntry {
    public final String packageName;
    public final String themePath;
    public final int type;
    public final int iconResId;
    public final int extraCount;
    public final int[] extraIds;
    private final IconConfig info;

    public ThemeEntry(String packageName, String themePath, int type, int iconResId,
            int extraCount, int[] extraIds, IconConfig info) {
        this.packageName = packageName;
        this.themePath = themePath;
        this.type = type;
        this.iconResId = iconResId;
        this.extraCount = extraCount;
        this.extraIds = extraIds;
        this.info = info;
    }

    public IconConfig getThemeInfo() {
        return info;
    }

    /**
     * The themes whose icons need the icon background (icon_need_bg).
     */
    public boolean needsIconBackground() {
        return info.iconNeedsBackground;
    }
}
