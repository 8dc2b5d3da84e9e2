/*
 * Turns a RalvotoTheme XML document into ThemeConfig contents as the SAX parser streams it.
 * startElement raises depth, picks the section at depth 2 and reads item attributes at depths 3
 * and 4; characters collects item text for img, bg, wallpaper and preview; endElement lowers depth
 * and drops the open icon list. depth, section, imageIndex, pendingScale and inText carry state
 * between these callbacks, and only depth is reset by startDocument. The lists, array, map and
 * IconConfig written to are the ThemeConfig's own objects, taken once in the constructor.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for an RalvotoTheme file that writes straight into the lists and array of the
 * ThemeConfig it was given. Section: -1 none yet, 0 info, 1 img, 2 bg, 3 icon, 4 config, 5
 * wallpaper, 6 preview. Depth: root 1, section 2, item 3, item child 4.
 */
class ThemeConfigHandler extends DefaultHandler
{

    private List backgrounds;
    private IconConfig config;
    /**
     * -1 until startDocument sets 0; each start adds one and each end subtracts one, so it equals
     * the nesting level of the open element.
     */
    private int depth;
    /**
     * Component list of the icon item being read, or null outside one or inside an unsupported
     * element, in which case its depth-4 children are dropped.
     */
    private List currentIconList;
    private String images[];
    private HashMap iconMap;
    /**
     * Index into images for the open img item, or -1 when its name matches none of the first 19
     * ICON_NAMES, in which case its text is ignored.
     */
    private int imageIndex;
    /**
     * scale_factor of the open img item, kept until its first text chunk; any value not above zero
     * counts as none.
     */
    private float pendingScale;
    /**
     * Not reset when a section element ends; the depth checks keep text and elements at depth 1 or
     * 2 from being treated as items.
     */
    private int section;
    /**
     * True once the current element has had text, so the parser's further chunks of it are appended.
     */
    private boolean inText;
    private List wallpapers;
    private List previews;

    /**
     * Needs a ThemeConfig whose lists, map, images and info already exist, as its constructor
     * creates them; the handler holds those same references.
     */
    public ThemeConfigHandler(ThemeConfig themeconfig)
    {
        depth = -1;
        section = -1;
        imageIndex = -1;
        pendingScale = -1F;
        backgrounds = themeconfig.backgrounds;
        images = themeconfig.images;
        iconMap = themeconfig.icons;
        config = themeconfig.info;
        previews = themeconfig.previews;
        wallpapers = themeconfig.wallpapers;
    }

    /**
     * Only text at depth 3 counts, so whitespace between items (depth 2) is ignored. The parser
     * may split an item's text over several calls; they make up one list entry or image name.
     */
    @Override
    public void characters(char chars[], int start, int length)
    {
        String text;
        switch(section)
        {
        default:
            return;

        case 2:
            if(depth == 3)
            {
                text = new String(chars, start, length);
                addText(backgrounds, text);
            }
            return;

        case 1:
            if(depth == 3 && imageIndex != -1)
            {
                text = new String(chars, start, length);
                // Joins split text: chunks "ic" and "on" for one item give "icon". inText is false
                // at the item's start, so the first chunk replaces any earlier value in that slot.
                images[imageIndex] = inText ? images[imageIndex] + text : text;
                inText = true;
                // The factor is consumed on the first text chunk whatever the slot, but only slot
                // 7 copies it into config.scale.
                if(pendingScale > 0.0F)
                {
                    if(imageIndex == 7)
                        config.scale = pendingScale;
                    pendingScale = -1F;
                }
            }
            return;

        case 5:
            if(depth == 3)
            {
                String wallpaper = new String(chars, start, length);
                addText(wallpapers, wallpaper);
            }
            return;

        case 6:
            if(depth == 3)
            {
                String preview = new String(chars, start, length);
                addText(previews, preview);
            }
            return;
        }
    }

    /**
     * inText is true only after this element has already added an entry, so the last list element
     * is the one to extend; e.g. chunks "bg" and "1.png" give a single "bg1.png" entry.
     */
    private void addText(List list, String text)
    {
        if(inText)
            list.set(list.size() - 1, (String)list.get(list.size() - 1) + text);
        else
            list.add(text);
        inText = true;
    }

    @Override
    public void endDocument()
    {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // The decrement comes first, so depth 2 here means an icon item at depth 3 has just
        // closed; its child entries at depth 4 leave the list open.
        depth = depth - 1;
        switch(section)
        {
        default:
            return;

        case 3:
            if(depth == 2)
                currentIconList = null;
            return;

        case 1:
        case 2:
            break;
        }
    }

    @Override
    public void startDocument()
    {
        // Starting from 0 makes the root element depth 1.
        depth = 0;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        depth = depth + 1;
        // Cleared at every element start so that text after it begins a new entry instead of
        // extending the previous one.
        inText = false;
        if(depth == 1)
        {
            // A wrong root is only logged; the rest of the document is still read.
            if(!"RalvotoTheme".equals(localName))
                Log.e(ThemeConfigLoader.LOG_TAG, (new StringBuilder(" this is not RalvotoTheme, it is ")).append(localName).toString());
        } else
        if(depth == 2)
        {
            if("info".equals(localName))
                section = 0;
            else
            if("img".equals(localName))
                section = 1;
            else
            if("bg".equals(localName))
                section = 2;
            else
            if("icon".equals(localName))
                section = 3;
            else
            if("config".equals(localName))
                section = 4;
            else
            if("wallpaper".equals(localName))
                section = 5;
            else
            if("preview".equals(localName))
                section = 6;
            else
                Log.e(ThemeConfigLoader.LOG_TAG, (new StringBuilder("NOT support Element = ")).append(localName).toString());
        } else
        {
            switch(section)
            {
            default:
                return;

            case 3:
                if(depth == 3)
                {
                    if("item".equals(localName))
                    {
                        // Items with the same path share one list, so their components accumulate;
                        // a missing path becomes the null key, which HashMap allows.
                        String path = attributes.getValue("path");
                        currentIconList = (List)iconMap.get(path);
                        if(currentIconList == null)
                            currentIconList = new ArrayList();
                        iconMap.put(path, currentIconList);
                        return;
                    } else
                    {
                        currentIconList = null;
                        Log.w(ThemeConfigLoader.LOG_TAG, (new StringBuilder("NOT support icon-type:")).append(localName).toString());
                        return;
                    }
                }
                if(depth == 4)
                {
                    if(currentIconList != null)
                    {
                        String name = attributes.getValue("name");
                        // Each depth-4 child adds one component, read from its name attribute in
                        // the package/class form that ComponentName.unflattenFromString expects.
                        ComponentName componentname = ComponentName.unflattenFromString(name);
                        currentIconList.add(componentname);
                    }
                    return;
                } else
                {
                    Log.e(ThemeConfigLoader.LOG_TAG, (new StringBuilder(" unknow level=")).append(depth).append(" in 3").toString());
                    return;
                }

            case 1:
                if(depth == 3)
                {
                    if("item".equals(localName))
                    {
                        String name = attributes.getValue("name");
                        imageIndex = -1;
                        String iconNames[] = IconRenderer.ICON_NAMES;
                        int i = 0;
                        // Linear search over the first 19 names; the first equal name sets
                        // imageIndex, and a null name matches none.
                        while(i < 19) 
                        {
                            if(!iconNames[i].equals(name))
                            {
                                i++;
                                continue;
                            }
                            imageIndex = i;
                            break;
                        }
                        if(imageIndex != -1)
                            pendingScale = parseFloat(attributes, "scale_factor", -1F);
                    } else
                    {
                        imageIndex = -1;
                    }
                    if(imageIndex == -1)
                        Log.i(ThemeConfigLoader.LOG_TAG, (new StringBuilder(" unknow img = ")).append(localName).toString());
                }
                return;

            case 4:
                if(depth == 3)
                {
                    if("author".equals(localName))
                    {
                        // author and theme attributes are copied as given, so an absent one
                        // becomes null rather than keeping an earlier value.
                        config.author = attributes.getValue("name");
                        config.authorDescription = attributes.getValue("description");
                        return;
                    }
                    if("theme".equals(localName))
                    {
                        config.themeName = attributes.getValue("name");
                        config.version = attributes.getValue("version");
                        config.description = attributes.getValue("description");
                        config.iconNeedsBackground = parseBoolean(attributes, "icon_need_bg", config.iconNeedsBackground);
                        return;
                    }
                    if("appicon".equals(localName))
                    {
                        config.textColor = parseColor(attributes, "text_color", config.textColor);
                        config.textShadowColor = parseColor(attributes, "text_shadowColor", config.textShadowColor);
                        config.textShadowDx = parseFloat(attributes, "text_shadowDx", config.textShadowDx);
                        config.textShadowDy = parseFloat(attributes, "text_shadowDy", config.textShadowDy);
                        config.textShadowRadius = parseFloat(attributes, "text_shadowRadius", config.textShadowRadius);
                        config.clickColor = parseColor(attributes, "click_color", config.clickColor);
                        String scaleMode = attributes.getValue("scale_mode");
                        if(scaleMode != null)
                        {
                            int mode;
                            // Compares from index 5 down to 1 and stops at 0 without comparing, so
                            // "middle" gives 2, while "default" and any unknown text both give 0
                            // and both get the warning.
                            for(mode = 5; mode > 0 && !scaleMode.equals(ThemeConfigLoader.SCALE_MODES[mode]); mode--);
                            config.scaleMode = mode;
                            if(mode == 0)
                                Log.w(ThemeConfigLoader.LOG_TAG, (new StringBuilder("scale_mode DOES NOT SUPPORT ")).append(scaleMode).toString());
                        }
                        config.clipScale = parseFloat(attributes, "scale_factor", config.clipScale);
                        // parseRect returns null for a missing or malformed scale_region, so each
                        // appicon element replaces clipRect, possibly with null.
                        config.clipRect = parseRect(attributes, "scale_region");
                        return;
                    }
                    if("calendar".equals(localName))
                    {
                        config.calendarEnabled = parseBoolean(attributes, "enabled", config.calendarEnabled);
                        config.weekSize = parseFloat(attributes, "week_size", config.weekSize);
                        config.weekBottom = parseFloat(attributes, "week_bottom", config.weekBottom);
                        config.weekColor = parseColor(attributes, "week_color", config.weekColor);
                        config.daysSize = parseFloat(attributes, "days_size", config.daysSize);
                        config.daysBottom = parseFloat(attributes, "days_bottom", config.daysBottom);
                        config.daysColor = parseColor(attributes, "days_color", config.daysColor);
                        // Unlike the other calendar fields, days_font has no default and becomes
                        // null when absent.
                        config.daysFont = attributes.getValue("days_font");
                        return;
                    }
                    if("clock".equals(localName))
                    {
                        config.clockEnabled = parseBoolean(attributes, "enabled", config.clockEnabled);
                        return;
                    }
                    if("docker".equals(localName))
                    {
                        config.dockReflection = parseBoolean(attributes, "reflection", config.dockReflection);
                        return;
                    } else
                    {
                        Log.e(ThemeConfigLoader.LOG_TAG, (new StringBuilder(" unknow tag=")).append(localName).append(" in 4").toString());
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Color.parseColor takes #RRGGBB, #AARRGGBB or a colour name such as red; anything else is
     * logged and the default is kept.
     */
    private int parseColor(Attributes attributes, String key, int defaultValue)
    {
        int result = defaultValue;
        String value = attributes.getValue(key);
        if(value != null)
            try
            {
                result = Color.parseColor(value);
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
                Log.w(ThemeConfigLoader.LOG_TAG, (new StringBuilder(String.valueOf(key))).append(" DOES NOT SUPPORT (").append(value).append(")").toString());
            }
        return result;
    }

    /**
     * A present value is true only for "true" in any letter case; "yes" or "1" give false rather
     * than the default.
     */
    private boolean parseBoolean(Attributes attributes, String key, boolean defaultValue)
    {
        String value = attributes.getValue(key);
        if(value != null)
        {
            return Boolean.parseBoolean(value);
        } else
        {
            return defaultValue;
        }
    }

    /**
     * Float.parseFloat's NumberFormatException is an IllegalArgumentException, so "1.5" gives 1.5
     * and "abc" logs and returns the default.
     */
    private float parseFloat(Attributes attributes, String key, float defaultValue)
    {
        float result = defaultValue;
        String value = attributes.getValue(key);
        if(value != null)
            try
            {
                result = Float.parseFloat(value);
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
                Log.w(ThemeConfigLoader.LOG_TAG, (new StringBuilder(String.valueOf(key))).append(" DOES NOT SUPPORT (").append(value).append(")").toString());
            }
        return result;
    }

    /**
     * Comma-separated numbers: "10,20" gives RectF(10, 20, -100, -100) and "1,2,3,4" gives those
     * four edges; any other count, a bad number or no attribute leaves null and logs a warning.
     */
    private RectF parseRect(Attributes attributes, String key)
    {
        RectF rectf = null;
        String value = attributes.getValue(key);
        if(value != null)
        {
            String parts[] = value.split(",");
            try
            {
                // Two values set left and top only; right and bottom get -100
                if(parts.length == 2)
                    rectf = new RectF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), -100F, -100F);
                else
                if(parts.length == 4)
                    rectf = new RectF(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]));
            }
            catch(IllegalArgumentException illegalargumentexception)
            {
                illegalargumentexception.printStackTrace();
            }
        }
        if(rectf == null)
            Log.w(ThemeConfigLoader.LOG_TAG, (new StringBuilder(String.valueOf(key))).append(" DOES NOT SUPPORT (").append(value).append(")").toString());
        return rectf;
    }
}
