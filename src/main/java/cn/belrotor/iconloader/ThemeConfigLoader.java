/*
 * Static entry points that fill a ThemeConfig from three theme formats. parseConfig runs
 * ThemeConfigHandler over an XML stream, and loadThemeResources builds the config from fixed
 * drawable names found by position in DRAWABLE_NAMES. loadDefaultTheme and loadThemeDescriptor set
 * what they can and pass on to DefaultThemeParser and ThemeResourceParser. SCALE_MODES and LOG_TAG
 * are also used by the handler and by ThemeConfig.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

class ThemeConfigLoader
{

    static final String LOG_TAG = ThemeConfigLoader.class.getName();
    /**
     * Entry i pairs DRAWABLE_NAMES[i] with IconRenderer.ACTIVITY_ALIASES[ICON_SLOTS[i]]; its 13
     * entries use names 0 to 12.
     */
    private static final int ICON_SLOTS[] = {
        12, 11, 6, 4, 0, 15, 8, 3, 1, 7, 
        10, 9, 5
    };
    /**
     * Indexes into images that loadThemeResources fills from the names just before the last one.
     */
    private static final int PREVIEW_SLOTS[] = {
        18, 3, 17
    };
    /**
     * The index of a mode is what ThemeConfigHandler stores in info.scaleMode; index 0 doubles
     * as the value for unrecognised modes.
     */
    static final String SCALE_MODES[] = {
        "default", "full", "middle", "ralvoto", "custom", "ralvoto_no_ratio"
    };
    /**
     * Positions matter: names 0 to 12 are icons, the last name is the background, and the names
     * before it are counted back from the end.
     */
    private static final String DRAWABLE_NAMES[] = {
        "music", "moxiu_sms", "moxiu_phone", "contacts", "moxiu_browser", "settings", "gallery", "camera", "calculator", "gmail", 
        "market", "google_maps", "alarm_clock", "filemanager", "moxiu_sense", "qq", "weibo", "weixin", "moxiu_preview", "wallpaper", 
        "moxiu_preview_thumb", "moxiu_pressed_background", "moxiu_all_apps_layout_bg", "moxiu_mainmenu_icon_background"
    };

    ThemeConfigLoader()
    {
    }

    /**
     * Returns true only when the whole parse finishes; on any exception the config keeps whatever
     * was written so far and updateValidity is not called.
     */
    protected static boolean parseConfig(InputStream inputstream, ThemeConfig themeconfig)
    {
        boolean parsed = false;
        SAXParserFactory saxparserfactory = SAXParserFactory.newInstance();
        saxparserfactory.setNamespaceAware(true);
        try
        {
            SAXParser saxparser = saxparserfactory.newSAXParser();
            ThemeConfigHandler themeconfighandler = new ThemeConfigHandler(themeconfig);
            saxparser.parse(inputstream, themeconfighandler);
            themeconfig.updateValidity();
            parsed = true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return parsed;
    }

    protected static void loadThemeResources(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        if(resources != null)
        {
            int id = resources.getIdentifier("moxiu_theme_name", "string", packageName);
            if(id != 0)
                themeconfig.info.themeName = resources.getString(id);
        }
        String names[] = DRAWABLE_NAMES;
        int nameCount = names.length;
        themeconfig.backgrounds.add((new StringBuilder("@drawable/")).append(names[nameCount - 1]).toString());
        int slots[] = PREVIEW_SLOTS;
        int slotCount = slots.length;
        // With 24 names and 3 slots, i = 0..2 picks names[20], names[21] and names[22] for
        // images[18], images[3] and images[17].
        for(int i = 0; i < slotCount; i++)
            themeconfig.images[slots[i]] = (new StringBuilder("@drawable/")).append(names[nameCount - slotCount + i - 1]).toString();

        // With 24 names, index is 20, so the wallpaper is names[19] and the preview is names[18].
        int index = nameCount - slotCount - 1;
        themeconfig.wallpapers.add((new StringBuilder("@drawable/")).append(names[index - 1]).toString());
        String preview = (new StringBuilder("@drawable/")).append(names[index - 2]).toString();
        themeconfig.previews.add(preview);
        // Without a preview thumbnail, slot 18 falls back to the preview drawable if that one exists
        if(themeconfig.images[18] != null && resources != null && resources.getIdentifier(names[index], "drawable", packageName) == 0)
        {
            // Checks names[18], the preview, and sets images[18] to it or to null.
            index -= 2;
            themeconfig.images[18] = resources.getIdentifier(names[index], "drawable", packageName) == 0 ? null : preview;
        }
        slots = ICON_SLOTS;
        slotCount = slots.length;
        // Each of the 13 icon drawables maps to a one-element list holding its component.
        for(int i = 0; i < slotCount; i++)
        {
            String drawable = (new StringBuilder("@drawable/")).append(names[i]).toString();
            String component = IconRenderer.ACTIVITY_ALIASES[slots[i]];
            ArrayList components = new ArrayList(1);
            components.add(ComponentName.unflattenFromString(component));
            themeconfig.icons.put(drawable, components);
        }

        themeconfig.updateValidity();
    }

    protected static void loadDefaultTheme(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        if(resources != null)
        {
            // Unlike loadThemeResources, this looks up the string named theme_name.
            int id = resources.getIdentifier("theme_name", "string", packageName);
            if(id != 0)
                themeconfig.info.themeName = resources.getString(id);
        }
        DefaultThemeParser.loadTheme(packageName, resources, themeconfig);
    }

    protected static void loadThemeDescriptor(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        ThemeResourceParser.loadTheme(packageName, resources, themeconfig);
    }

}
