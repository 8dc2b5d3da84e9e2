/*
 * Loads launcher settings by name from a companion package's resources. When that package or its
 * context can't be obtained, it falls back to the app's own resources and package name. The
 * constructor fills the resource-backed fields first. Then initForDisplay picks a pad or phone
 * layout, from a saved preference or else from device-name patterns and a computed screen
 * diagonal, and sizes the grid, cells, icons and text for that mode. Both layout paths end by
 * calling IconGridLayout, whose icon size replaces the computed one. One instance is built on the
 * first getInstance call; isPad and corpusTitle are static and shared.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.DebugLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.ralvoto.launcher7pro.R;

public class LauncherConfig {

    /**
     * Static so other code can read it without the instance; initForDisplay assigns it before
     * either layout path runs.
     */
    public static boolean isPad = false;

    private static LauncherConfig sInstance = null;
    /**
     * Package whose resources are looked up by name; replaced with this app's own package name
     * when the companion package or its context can't be loaded.
     */
    private String packageName = "cn.belrotor.launcherAux";
    /**
     * Search heading shared by all code; built lazily by the layout paths and replaced outright by
     * setDeviceName.
     */
    public static String corpusTitle;
    private Resources remoteResources;
    private Context remoteContext;
    private final SharedPreferences prefs;

    public int iconWidthPx = 89;
    public int iconHeightPx = 89;
    public int cellWidth = 89;
    public int cellHeight = 89;
    public int iconPaddingTop = 16;
    public int densityDpi;
    public int textSize = 18; // sp
    /**
     * Attribute ids for alias and score, in that order; an entry is -1 when the companion package
     * has no such attribute.
     */
    final int[] attrIds = new int[2];

    int columns;
    int rows;
    int iconColumns;
    int iconRows;
    int padColumns;
    int padRows;

    public boolean supportLandscape = false;
    public boolean supportLockScreen = false;

    // pairs of (manufacturer or model pattern, model pattern) that identify pads
    String[] deviceRegexes = {
            "google", "7|10",
            "asus", "nexus|pad",
            "htc", "jetstream|twitter",
            "samsung", "tab|8000|8010|5110|5100|6200|3108|869|6800|1000|6210|3100|3110|739|7511|7510|5100",
            "generic", "kindle",
            "lenovo", "pad|ideatab",
            "moto", "xoom",
            "acer", "a100",
            "amazon", "kindle",
    };

    final XmlResourceParser desktopIconOrder;

    final int taskbarItemsPerPage;
    final boolean hasMusicBar;
    final boolean hasSwitchBar;
    final String[] switchesArray;
    /**
     * Null when the package being read has no default_icon_map array.
     */
    public final TypedArray defaultIconMap;
    /**
     * Not final because the layout paths may swap in the built-in toolbar for the chosen mode,
     * together with toolbarIconsNumber.
     */
    String[] defaultToolbar;
    int toolbarIconsNumber;

    final String[] hiddenSettings;
    final String[] defaultOffSettings;
    final boolean hasSettingsPreference;

    final boolean supportApkInstaller;
    final boolean setWallpaperFirstTime;
    final String customDefaultThemePackage;
    final boolean doubleBackToShowTaskbar;
    final boolean showShadowOfToolbar;
    public final boolean disableVibration;
    final boolean setupFolderFirst;

    private boolean hasResource(String res, String type){
        return remoteResources.getIdentifier(res, type, packageName) != 0;
    }

    /**
     * Yields -1 for an absent integer, so fields such as taskbarItemsPerPage read -1 rather than 0
     * when the resource is missing.
     */
    private int getInt(String str) {
        return getIntResource(str, -1);
    }
    
    private int getIntResource(String str, int def) {
        int resID = remoteResources.getIdentifier(str, "integer", packageName);
        return (resID != 0) ? remoteResources.getInteger(resID) : def;
    }

    private boolean getBool(String str) {
        return getBoolResource(str, false);
    }
    
    private boolean getBoolResource(String str, boolean def) {
        int resID = remoteResources.getIdentifier(str, "bool", packageName);
        return (resID != 0) ? remoteResources.getBoolean(resID) : def;
    }

    private String[] getStringArray(String str) {
        int resID = remoteResources.getIdentifier(str, "array", packageName);
        return (resID != 0) ? remoteResources.getStringArray(resID) : null;
    }

    private String getStringResource(String str) {
        int resID = remoteResources.getIdentifier(str, "string", packageName);
        return (resID != 0) ? remoteResources.getString(resID) : null;
    }

    /**
     * getIdentifier gives 0 for an unknown name; this maps that to -1 to match getInt's missing
     * value.
     */
    private int getAttrId(String str) {
        int resID = remoteResources.getIdentifier(str, "attr", packageName);
        return resID == 0 ? -1 : resID;
    }
    
    private XmlResourceParser getXmlResource(String str) {
        int resID = remoteResources.getIdentifier(str, "xml", packageName);
        return (resID != 0) ? remoteResources.getXml(resID) : null;
    }

    private TypedArray getTypedArray(String str) {
        int resID = remoteResources.getIdentifier(str, "array", packageName);
        return (resID != 0) ? remoteResources.obtainTypedArray(resID) : null;
    }

    /**
     * The first caller's context builds the instance; later calls ignore their context, so display
     * values reflect the metrics seen on first use.
     */
    public static LauncherConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherConfig(context);
        }
        return sInstance;
    }

    private LauncherConfig(Context context) {
        // Must be opened before initForDisplay, which reads pad_switch from it.
        prefs = context.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        // Null when the companion package isn't installed.
        remoteResources = loadResources(context);
        if (remoteResources != null) {
            try {
                remoteContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Either failure swaps resources, package name and context together, so every later
        // getIdentifier call searches the same package.
        if (remoteResources == null || remoteContext == null) {
            remoteResources = context.getResources();
            packageName = context.getPackageName();
            remoteContext = context;
        }
        desktopIconOrder = getXmlResource("desktop_icon_order");
        // Equal only after the fallback, where the compiled R ids apply; otherwise the ids are
        // resolved by name in the companion package.
        if (remoteContext == context){
            attrIds[0] = R.attr.alias;
            attrIds[1] = R.attr.score;
        } else {
            attrIds[0] = getAttrId("alias");
            attrIds[1] = getAttrId("score");
        }
        // Missing resources leave defaults: bools read false, ints -1, and arrays, strings, XML
        // and typed arrays null.
        taskbarItemsPerPage = getInt("taskbar_items_per_page");
        hasMusicBar = getBool("has_musicbar");
        hasSwitchBar = getBool("has_switchbar");
        switchesArray = getStringArray("switches_array");
        defaultIconMap = getTypedArray("default_icon_map");
        defaultToolbar = getStringArray("default_toolbar");
        toolbarIconsNumber = getInt("toolbar_icons_number");
        hiddenSettings = getStringArray("settings_preference_hidden_array");
        defaultOffSettings = getStringArray("settings_preference_defaultoff_array");
        hasSettingsPreference = getBool("has_settings_preference");
        
        supportApkInstaller = getBoolResource("support_apk_installer", false);
        setWallpaperFirstTime = getBool("set_wallpaper_in_first_time");
        customDefaultThemePackage = getStringResource("custom_default_theme_package");
        doubleBackToShowTaskbar = getBool("double_back_to_show_taskbar");
        showShadowOfToolbar = getBool("show_shadow_of_toolbar");
        disableVibration = getBoolResource("disable_vibration", false);
        supportLockScreen = getBoolResource("support_lock_screen", false);
        setupFolderFirst = getBoolResource("setup_folder_first", false);

        // Runs last because the layout paths read packageName and defaultToolbar, which are set
        // above.
        initForDisplay(context);
    }

    private void initForDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scaledDensity = dm.scaledDensity;
        densityDpi = dm.densityDpi;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        float xDpi;
        float yDpi;
        // Each axis uses the larger of its reported dpi and the density bucket, which can only
        // shrink the diagonal. For 800x1280 px at densityDpi 160 with xdpi and ydpi 149, both axes
        // use 160, giving sqrt(5²+8²) ≈ 9.43 inches.
        if (dm.xdpi > densityDpi) {
            xDpi = dm.xdpi;
        } else {
            xDpi = densityDpi;
        }
        if (dm.ydpi > densityDpi) {
            yDpi = dm.ydpi;
        } else {
            yDpi = densityDpi;
        }

        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / xDpi, 2) + Math.pow(dm.heightPixels / yDpi, 2));

        // Inside this band the raw-dpi estimate decides whether the 6.5-inch pad threshold below
        // is crossed.
        if (screenInches >= 4.6f && screenInches <= 6.5f) { // recompute from the reported xdpi and ydpi
            screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        }

        // A saved pad_switch overrides detection either way; only when it is absent do the device
        // patterns and the diagonal decide.
        if (prefs.contains("pad_switch")) {
            if (prefs.getBoolean("pad_switch", false)) { // is true for pad
                // Assigned before the layout call because buildCorpusTitle reads isPad to pick the
                // default device name.
                isPad = true;
                initPadLayout(context, screenWidth, screenHeight, scaledDensity);
            } else { // is false for phone
                isPad = false;
                initPhoneLayout(context, screenWidth, screenHeight, scaledDensity);
            }
        } else {
            if (matchesDevice(Build.MANUFACTURER, Build.MODEL) || screenInches > 6.5f) {
                isPad = true;
                initPadLayout(context, screenWidth, screenHeight, scaledDensity);
            } else {
                isPad = false;
                initPhoneLayout(context, screenWidth, screenHeight, scaledDensity);
            }
        }
    }

    /**
     * Walks deviceRegexes in pairs. The first pattern may occur anywhere in the manufacturer or
     * the model, and the second must then occur in the model; both are case-insensitive substring
     * finds. For example, manufacturer asus with model Nexus 7 hits the asus pair, then nexus is
     * found in the model, so the result is true. Any matching pair makes it true, and the loop
     * bound skips a trailing unpaired entry.
     */
    private boolean matchesDevice(String manufacturer, String model) {
        boolean matched = false;
        Pattern pattern;
        Matcher modelMatcher, manufacturerMatcher;
        for(int i = 0; i + 1 < deviceRegexes.length; i += 2){
            pattern = Pattern.compile(deviceRegexes[i], Pattern.CASE_INSENSITIVE);
            modelMatcher = pattern.matcher(model);
            manufacturerMatcher = pattern.matcher(manufacturer);
            if((modelMatcher.find() || manufacturerMatcher.find())){
                pattern = Pattern.compile(deviceRegexes[i + 1], Pattern.CASE_INSENSITIVE);
                modelMatcher = pattern.matcher(model);
                if(modelMatcher.find()) {
                    matched = true;
                }
            }
        }
        return matched;
    }

    private void initPhoneLayout(Context context, int screenWidth, int screenHeight, float scaledDensity) {
        DebugLog.log("tag", "====================================== init for phone");
        // Cell minimal size
        float minWidth = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        float maxWidth = (screenWidth < screenHeight) ? screenHeight : screenWidth;

        // Loads the built-in phone toolbar and icon count unless the companion package itself
        // supplied default_toolbar.
        if (!packageName.equals("cn.belrotor.launcherAux")
                || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
            defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar);
            toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number);
        }

        columns = 4;
        rows = 4;
        // 宽屏幕
        if (maxWidth > 900 && minWidth > 500 && maxWidth / minWidth >= 1.7f) {
            // Taller screens get a fifth row. For 1080x1920: 1920 > 900, 1080 > 500 and 1920/1080
            // ≈ 1.78 ≥ 1.7. A 480x800 screen keeps 4 rows because 800 is not above 900.
            rows = 5;
        }

        iconColumns = 4;
        iconRows = 3;
        padColumns = 4;
        padRows = 3;
        
        if (corpusTitle == null) {
            corpusTitle = buildCorpusTitle(context);
        }

        // Scales an 89 px icon by the short side against 480. The cast applies to minWidth before
        // the integer math, so 720 gives 720*89/480 = 133.
        iconWidthPx = iconHeightPx = (int) minWidth * 89 / 480;
        cellWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_itemWidth);
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.icon_itemHeight);
        iconPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.icon_paddingTop);
        textSize = context.getResources().getDimensionPixelSize(R.dimen.icon_textSize_bubble);
        // The dimension comes in pixels; dividing by scaledDensity turns it into sp, e.g. 36 px at
        // 2.0 becomes 18.
        textSize = (int) ((float) textSize / scaledDensity);

        // 大屏适配
        if (isLargeScreen(screenWidth, screenHeight)) {
            // For a 1080 px short side: 1080/4 = 270, minus 270>>4 = 16, gives 254. The icon is
            // (int)(254*0.73) = 185 and cellHeight is 185+92 = 277. Text is 185>>2 = 46 px, which
            // is 15 sp at scaledDensity 3, kept only if smaller than the dimension value.
            cellWidth = (int) minWidth / columns - ((int) minWidth / columns >> 4); // leave 1/16 of the cell as spacing
            iconWidthPx = iconHeightPx = (int) (cellWidth * 0.73f);
            cellHeight = iconHeightPx + (iconWidthPx >> 1);
            int scaledTextSize = (int) ((float) (iconWidthPx >> 2) / scaledDensity);
            textSize = scaledTextSize < textSize ? scaledTextSize : textSize;
        }

        // The final icon size comes from IconGridLayout.iconSize, replacing the values computed above.
        IconGridLayout.initLayout(context);
        iconWidthPx = iconHeightPx = IconGridLayout.iconSize;

        // Save row and column data
        SharedPreferences.Editor editor = SettingsHelper.getInstance(context).getPreferences().edit();
        // Saves the grid size IconGridLayout settled on; commit writes synchronously before
        // returning.
        editor.putInt("icon_row", IconGridLayout.rowCount);
        editor.putInt("icon_column", IconGridLayout.columnCount);
        editor.commit();
    }

    /**
     * Large when the long side reaches 900 px or the short side reaches 580 px, e.g. 540x960
     * qualifies by its long side alone.
     */
    private boolean isLargeScreen(int screenWidth, int screenHeight) {
        int maxWidth = (screenWidth >= screenHeight) ? screenWidth : screenHeight;
        int minWidth = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        return maxWidth >= 900 || minWidth >= 580;
    }

    private void initPadLayout(Context context, int screenWidth, int screenHeight, float scaledDensity) {
        DebugLog.log("tag", "====================================== init for pad");
        // getBool can't tell false from absent, so the resource is probed first; without it,
        // landscape defaults to on.
        if (hasResource("support_landscape_and_portrait", "bool")){
            supportLandscape = getBool("support_landscape_and_portrait");
        } else {
            supportLandscape = true;
        }
        
        // Same rule as the phone path, but with the pad toolbar and pad icon count.
        if (!packageName.equals("cn.belrotor.launcherAux")
                || (packageName.equals("cn.belrotor.launcherAux") && defaultToolbar == null)) {
            defaultToolbar = context.getResources().getStringArray(R.array.default_toolbar_pad);
            toolbarIconsNumber = context.getResources().getInteger(R.integer.toolbar_icons_number_pad);
        }

        columns = 4;
        rows = 5;
        iconColumns = 4;
        iconRows = 5;
        // The pad grid transposes the icon grid, giving 5 columns by 4 rows.
        padColumns = iconRows;
        padRows = iconColumns;
        
        if (corpusTitle == null) {
            corpusTitle = buildCorpusTitle(context);
        }

        // Sets cell, icon and text sizes; the icon size is then replaced by IconGridLayout's.
        computePadCells(context, screenWidth, screenHeight, scaledDensity);

        IconGridLayout.initPadLayout(context);
        iconHeightPx = iconWidthPx = IconGridLayout.iconSize;
    }

    private void computePadCells(Context context, int screenWidth, int screenHeight, float scaledDensity) {
        float minWidth = (screenWidth < screenHeight) ? screenWidth : screenHeight;
        // 每个元素的实际宽， 高
        int cellScaledWidth = screenWidth / columns;
        int cellScaledHeight = screenHeight / rows;

        int extCol = columns + 1;
        int extRow = rows + 1;

        iconPaddingTop = 0;

        // Splits the short side into columns plus half of columns+1, which is 6.5 units for 4
        // columns. For 800 px: cellWidth 123, icon (int)(123*0.73) = 89, cellHeight 89+44 = 133,
        // text 89>>2 = 22 px, then divided by scaledDensity into sp.
        cellWidth = (int) ((minWidth / (extCol / 2f + columns)));
        iconWidthPx = iconHeightPx = (int) (cellWidth * 0.73f);
        cellHeight = iconHeightPx + (iconHeightPx >> 1);
        textSize = iconWidthPx >> 2;
        textSize = (int) ((float) (textSize) / scaledDensity);
    }

    /**
     * Returns null when the companion package isn't installed; the exception is swallowed and the
     * constructor takes the fallback.
     */
    private Resources loadResources(Context context) {
        final PackageManager pm = context.getPackageManager();
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        return res;
    }

    /**
     * Uses the saved device_name or, when it is empty, the pad or phone default chosen by isPad,
     * appended after the heading and colon strings.
     */
    private String buildCorpusTitle(Context context) {
        String deviceName = SettingsHelper.getInstance(context).getPreferences().getString("device_name", "");
        if (deviceName == null || deviceName.equals("")) {
            if (isPad) {
                deviceName = context.getResources().getString(R.string.search_pad_device_name);
            } else {
                deviceName = context.getResources().getString(R.string.search_phone_device_name);
            }
        }

        return context.getResources().getString(R.string.corpus_selection_heading)
                + context.getResources().getString(R.string.general_colon_symbol) + deviceName;
    }

    /**
     * Rebuilds the shared title at once from the given name; the method neither reads nor writes
     * the device_name preference.
     */
    public void setDeviceName(Context context, String deviceName) {
        corpusTitle = context.getResources().getString(R.string.corpus_selection_heading)
                + context.getResources().getString(R.string.general_colon_symbol) + deviceName;
    }
}
