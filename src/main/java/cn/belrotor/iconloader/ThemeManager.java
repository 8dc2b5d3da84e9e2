package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the theme that app icons are drawn with (the app's own base theme until another is
 * applied), lists the installed theme packages and loads their themes.
 */
public class ThemeManager implements IconResolver {
    /**
     * Theme packages are found by the start of their package name; entry i lists the packages of
     * theme type i.
     */
    public static final String[] themeTypes = { "mobi.ralvoto.launcher.theme." };

    private static ThemeManager instance;
    /** Drawable ids of the app's own icons of the stock apps, by IconRenderer.ACTIVITY_ALIASES index. */
    private static int[] originIcons;

    public ScreenSize screenSize;
    private final Context context;
    private ThemeSet theme;
    private String themePackage;

    /**
     * @param iconSize the side of rendered icons in pixels
     */
    public ThemeManager(Context context, int iconSize) {
        this.context = context;
        screenSize = new ScreenSize(iconSize);
        instance = this;
    }

    /**
     * The one instance; the first call with a context makes it, sized at the system's icon size.
     */
    public static ThemeManager getInstance(Context context) {
        if (instance == null && context != null) {
            new ThemeManager(context.getApplicationContext(),
                    context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size));
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The app's own package first, then the installed packages of that type.
     */
    public static List<String> getThemePackages(Context context, PackageManager pm, String type) {
        List<String> list = new ArrayList<String>();
        list.add(context.getPackageName());
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.packageName.startsWith(type)) {
                list.add(info.packageName);
            }
        }
        return list;
    }

    /**
     * path is a name or "type/name"; type is the default type.
     */
    static int resolveResourceId(Resources res, String pkg, String path, String type) {
        return res.getIdentifier(path, type, pkg);
    }

    /**
     * Theme images made for one icon size are named with this suffix (e.g. icon_mask_96) and are
     * taken before the plain ones.
     */
    String getResourceSuffix() {
        return "_" + screenSize.width;
    }

    /**
     * A new bitmap of the current theme's image slot (1: the glass cover drawn over icons, 2: the
     * shadow cover), or null.
     */
    Bitmap getLayer(int index) {
        return theme != null ? theme.createImage(index) : null;
    }

    /**
     * A null package, or the app's own, loads the app's base theme; a type-1 theme is a
     * ThemeSubLayer.
     */
    ThemeSet loadThemeSet(String packageName, int type) {
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return new ThemeSet(this, context);
        }
        if (type == 1) {
            return new ThemeSubLayer(this, context, packageName);
        }
        return new ThemeSet(this, context, packageName, type);
    }

    /**
     * Draws icons with the theme of the package (type 0 of getThemePackages) from now on. False,
     * and the theme stays, when the package holds no theme.
     */
    public boolean applyTheme(String packageName) {
        ThemeSet set = loadThemeSet(packageName, 0);
        if (!set.isReady()) {
            set.release();
            return false;
        }
        ThemeSet old = theme;
        theme = set;
        themePackage = packageName;
        synchronized (ComponentIconCache.cache) {
            ComponentIconCache.cache.clear();
        }
        if (old != null) {
            old.release();
        }
        return true;
    }

    private ThemeSet theme() {
        if (theme == null) {
            applyTheme(null);
        }
        return theme;
    }

    public static void setOriginIcons(Resources res, int arrayId) {
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        originIcons = ids;
    }

    /**
     * The icon of the stock app with this IconRenderer.ACTIVITY_ALIASES index: the theme's own, or
     * else the app's origin icon drawn with the theme. Null when there is neither.
     */
    public Bitmap loadIconById(int index) {
        ComponentName cn = IconResolver.getDefaultComponent(index);
        if (hasIcon(cn)) {
            return loadComponentIcon(cn);
        }
        if (originIcons != null && index < originIcons.length && originIcons[index] != 0) {
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), originIcons[index]);
            return b != null ? createIconBitmap(b, 0, 0) : null;
        }
        return null;
    }

    public Bitmap loadIconForComponent(int index) {
        return loadIconById(index);
    }

    /**
     * The theme image of slot `index` of IconRenderer.ICON_NAMES (3 is the folder), or null.
     */
    public Bitmap loadIconByIndex(int index) {
        return theme().createImage(index);
    }

    /**
     * @param frame picks the theme's icon frame
     * @param mode the scale mode, 0 for the theme's own
     */
    public Bitmap createIconBitmap(Bitmap bitmap, int frame, int mode) {
        return theme().renderBitmap(bitmap, frame, mode);
    }

    public Bitmap createIconBitmap(Drawable drawable, int frame, int mode) {
        return theme().renderDrawable(drawable, frame, mode);
    }

    /**
     * The theme's icon of the component, or the component's own icon drawn with the theme.
     */
    public Bitmap loadComponentIcon(ComponentName component) {
        return theme().getActivityIcon(component, 0, 0);
    }

    @Override
    public boolean hasIcon(ComponentName component) {
        return theme().hasComponentIcon(component);
    }

    @Override
    public boolean hasCalendarIcon() {
        return theme().info.calendarEnabled;
    }

    @Override
    public boolean hasClockIcon() {
        return theme().info.clockEnabled;
    }

    public boolean isCalendarIconEnabled() {
        return hasCalendarIcon();
    }

    public boolean isClockIconEnabled() {
        return hasClockIcon();
    }

    /**
     * The package of the applied theme, "" for the app's own.
     */
    public String getIconPack() {
        return themePackage == null || themePackage.equals(context.getPackageName()) ? "" : themePackage;
    }

    /**
     * The installed themes that have a preview, as ThemeEntry.
     */
    public void loadThemes(ArrayList list) {
        ThemeLoader.loadThemes(context, context.getPackageManager(), list, null, true);
    }

    /** The names of the theme's icon frames. */
    public void loadBackgroundPaths(ArrayList list) {
        theme().getFrameNames(list);
    }

    public void loadBackgrounds(ArrayList list) {
        loadBackgroundPaths(list);
    }

    /** The names of the theme's icons. */
    public void loadIconPaths(ArrayList list) {
        theme().getIconNames(list);
    }

    public void loadCurrentThemeIcons(ArrayList list) {
        loadIconPaths(list);
    }

    /** One of the names listed by loadBackgroundPaths or loadIconPaths, as an icon-sized bitmap. */
    public Bitmap loadBackground(String path) {
        return theme().loadBitmapNamed(path);
    }

    /**
     * The calendar's day font (days_font) from the theme's assets; null (the default font) when
     * the theme has no such asset.
     */
    public Typeface getDateTypeface() {
        try {
            return Typeface.createFromAsset(theme().resources.getAssets(), theme().info.daysFont);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getDateColor() {
        return theme().info.daysColor;
    }

    public float getDateTextScale() {
        return theme().info.daysSize;
    }

    public float getDateBaselineScale() {
        return theme().info.daysBottom;
    }

    public int getWeekColor() {
        return theme().info.weekColor;
    }

    public float getWeekTextScale() {
        return theme().info.weekSize;
    }

    public float getWeekBaselineScale() {
        return theme().info.weekBottom;
    }

    /** The tint of a pressed icon (click_color). */
    public int getEmblemColor() {
        return theme().info.clickColor;
    }
}
