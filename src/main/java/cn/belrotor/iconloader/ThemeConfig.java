/*
 * Holds everything learned about one theme: 19 image names, lists of background, wallpaper and
 * preview names, a map from drawable path to the components that use it, and the IconConfig
 * settings. ThemeConfigHandler, ThemeConfigLoader and the ThemeResourceParser listeners write into
 * these fields directly, then call updateValidity once loading ends. toString dumps the contents
 * only after that call has marked the config valid.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeConfig
{

    /**
     * ThemeConfigHandler fills index i for the i-th of the first 19 IconRenderer.ICON_NAMES, other
     * loaders write fixed indexes such as 3, 17 and 18, and entries never set stay null.
     */
    public String images[];
    public List backgrounds;
    /**
     * Keys are drawable paths as String and values are Lists of ComponentName; toString casts to
     * exactly these types, so entries of other types would make it throw.
     */
    public HashMap icons;
    public IconConfig info;
    protected List wallpapers;
    /**
     * Protected so the same-package listeners and loaders can append String names to it.
     */
    protected List previews;
    /**
     * Starts false and is set only by updateValidity.
     */
    protected boolean valid;

    public ThemeConfig()
    {
        images = new String[19];
        backgrounds = new ArrayList();
        icons = new HashMap();
        info = new IconConfig();
        wallpapers = new ArrayList();
        previews = new ArrayList();
        valid = false;
    }

    /**
     * Only ever raises valid: once a config has passed info.validate() it stays valid, and a null
     * info or a failed check leaves the flag as it was.
     */
    protected void updateValidity()
    {
        if(info != null && info.validate())
            valid = true;
    }

    public boolean isValid()
    {
        return valid;
    }

    @Override
    public String toString()
    {
        String result;
        // An invalid config prints just "invalid"; a valid one gets one section per settings
        // group, then the name lists.
        if(!valid)
        {
            result = "invalid";
        } else
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append("config").append(":");
            if(info.author != null)
            {
                stringbuilder.append("\n  ").append("author");
                stringbuilder.append("\n  ").append("  ").append("name").append("=").append(info.author);
                stringbuilder.append("\n  ").append("  ").append("description").append("=").append(info.authorDescription);
            }
            if(info.themeName != null)
            {
                stringbuilder.append("\n  ").append("theme");
                stringbuilder.append("\n  ").append("  ").append("name").append("=").append(info.themeName);
                stringbuilder.append("\n  ").append("  ").append("version").append("=").append(info.version);
                stringbuilder.append("\n  ").append("  ").append("description").append("=").append(info.description);
                stringbuilder.append("\n  ").append("  ").append("icon_need_bg").append("=").append(info.iconNeedsBackground);
            }
            stringbuilder.append("\n  ").append("appicon");
            // Colours print as bare hex of the int, so 0xFFFFFFFF shows as #ffffffff and 0 shows
            // as #0.
            stringbuilder.append("\n  ").append("  ").append("text_color").append("=").append("#").append(Integer.toHexString(info.textColor));
            stringbuilder.append("\n  ").append("  ").append("text_shadowColor").append("=").append("#").append(Integer.toHexString(info.textShadowColor));
            stringbuilder.append("\n  ").append("  ").append("text_shadowDx").append("=").append(Float.toString(info.textShadowDx));
            stringbuilder.append("\n  ").append("  ").append("text_shadowDy").append("=").append(Float.toString(info.textShadowDy));
            stringbuilder.append("\n  ").append("  ").append("text_shadowRadius").append("=").append(Float.toString(info.textShadowRadius));
            stringbuilder.append("\n  ").append("  ").append("click_color").append("=").append("#").append(Integer.toHexString(info.clickColor));
            // scaleMode holds a SCALE_MODES index; 0 ("default") is left out, and scale_factor
            // is shown only for 4 ("custom").
            int mode = info.scaleMode;
            if(mode != 0)
            {
                stringbuilder.append("\n  ").append("  ").append("scale_mode").append("=").append(ThemeConfigLoader.SCALE_MODES[mode]);
                if(mode == 4)
                    stringbuilder.append("\n  ").append("  ").append("scale_factor").append("=").append(info.clipScale);
            }
            stringbuilder.append("\n  ").append("calendar");
            stringbuilder.append("\n  ").append("  ").append("enabled").append("=").append(info.calendarEnabled);
            if(info.calendarEnabled)
            {
                stringbuilder.append("\n  ").append("  ").append("week_size").append("=").append(Float.toString(info.weekSize));
                stringbuilder.append("\n  ").append("  ").append("week_bottom").append("=").append(Float.toString(info.weekBottom));
                stringbuilder.append("\n  ").append("  ").append("week_color").append("=").append("#").append(Integer.toHexString(info.weekColor));
                stringbuilder.append("\n  ").append("  ").append("days_size").append("=").append(Float.toString(info.daysSize));
                stringbuilder.append("\n  ").append("  ").append("days_bottom").append("=").append(Float.toString(info.daysBottom));
                stringbuilder.append("\n  ").append("  ").append("days_color").append("=").append("#").append(Integer.toHexString(info.daysColor));
                stringbuilder.append("\n  ").append("  ").append("days_font").append("=").append(info.daysFont);
            }
            stringbuilder.append("\n  ").append("clock");
            stringbuilder.append("\n  ").append("  ").append("enabled").append("=").append(info.clockEnabled);
            stringbuilder.append("\n  ").append("docker");
            stringbuilder.append("\n  ").append("  ").append("reflection").append("=").append(info.dockReflection);
            stringbuilder.append("\n").append("wallpaper").append(":");
            String wallpaper;
            // The append is in the for-update clause, so it runs after the body has fetched the
            // next element, and each wallpaper ends up on its own line.
            for(Iterator iterator = wallpapers.iterator(); iterator.hasNext(); stringbuilder.append("\n  ").append(wallpaper))
                wallpaper = (String)iterator.next();

            stringbuilder.append("\n").append("preview").append(":");
            String preview;
            for(Iterator iterator = previews.iterator(); iterator.hasNext(); stringbuilder.append("\n  ").append(preview))
                preview = (String)iterator.next();

            stringbuilder.append("\n").append("img").append(":");
            // All 19 slots are printed, so unset images show as the text null.
            for(int j = 0; j < images.length; j++)
                stringbuilder.append("\n  ").append(images[j]);

            stringbuilder.append("\n").append("bg").append(":");
            String background;
            for(Iterator iterator = backgrounds.iterator(); iterator.hasNext(); stringbuilder.append("\n  ").append(background))
                background = (String)iterator.next();

            stringbuilder.append("\n").append("icon").append("(").append(icons.size()).append(")").append(":");
            // Each icon path line is followed by one indented line per ComponentName in short
            // form.
            for(Iterator entries = icons.entrySet().iterator(); entries.hasNext();)
            {
                Map.Entry entry = (Map.Entry)entries.next();
                stringbuilder.append("\n  ").append((String)entry.getKey());
                Iterator components = ((List)entry.getValue()).iterator();
                while(components.hasNext()) 
                {
                    ComponentName componentname = (ComponentName)components.next();
                    stringbuilder.append("\n  ").append("  ").append(componentname.toShortString());
                }
            }

            result = stringbuilder.toString();
        }
        return result;
    }
}
