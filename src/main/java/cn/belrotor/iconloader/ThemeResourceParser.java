/*
 * Loads a theme that ships as assets and resources of another package. loadTheme parses four XML
 * assets in turn, each through its own android.sax RootElement tree whose listeners write into the
 * shared ThemeConfig. It then reads the theme_info, theme_title and wallpaperlist resources and
 * scans the info text for version and author. The four asset parsers differ only in file name and
 * root tree.
 */
package cn.belrotor.iconloader;

import android.content.res.Resources;
import android.sax.RootElement;
import android.util.Log;

import cn.belrotor.theme.ThemeStrings;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class ThemeResourceParser
{

    static final String LOG_TAG = ThemeResourceParser.class.getName();

    ThemeResourceParser()
    {
    }

    /**
     * android.sax dispatches only to elements registered here as direct children of resources, so
     * item elements nested deeper reach no listener.
     */
    private static RootElement buildAppFilterRoot(ThemeConfig themeconfig)
    {
        RootElement rootelement = new RootElement("resources");
        rootelement.getChild("version").setEndTextElementListener(new AppFilterVersionListener());
        rootelement.getChild("iconback").setStartElementListener(new IconBackListener(themeconfig));
        rootelement.getChild("iconupon").setStartElementListener(new IconUponListener(themeconfig));
        rootelement.getChild("scale").setStartElementListener(new ScaleListener(themeconfig));
        rootelement.getChild("item").setStartElementListener(new AppFilterItemListener(themeconfig));
        return rootelement;
    }

    /**
     * The Theme root has its own start listener; Folder and AllTabs are registered without
     * listeners, so they trigger nothing.
     */
    private static RootElement buildAppFuncRoot(ThemeConfig themeconfig)
    {
        RootElement rootelement = new RootElement("Theme");
        rootelement.setStartElementListener(new AppFuncThemeListener());
        rootelement.getChild("Wallpaper").setStartElementListener(new WallpaperListener(themeconfig));
        rootelement.getChild("Foldericon").setStartElementListener(new FolderIconListener(themeconfig));
        rootelement.getChild("Folder");
        rootelement.getChild("AllTabs");
        rootelement.getChild("AppIcon").setStartElementListener(new AppIconListener());
        return rootelement;
    }

    /**
     * desk.xml is read only through the attributes of its Desk root element.
     */
    private static RootElement buildDeskRoot(ThemeConfig themeconfig)
    {
        RootElement rootelement = new RootElement("Desk");
        rootelement.setStartElementListener(new DeskListener(themeconfig));
        return rootelement;
    }

    /**
     * The version text reaches VersionListener when the element ends; themeName and themeInfo are
     * registered but have no listener.
     */
    private static RootElement buildThemeRoot(ThemeConfig themeconfig)
    {
        RootElement rootelement = new RootElement("theme");
        rootelement.getChild("version").setEndTextElementListener(new VersionListener(themeconfig));
        rootelement.getChild("themeName");
        rootelement.getChild("themeInfo");
        rootelement.getChild("preview").setStartElementListener(new PreviewListener(themeconfig));
        return rootelement;
    }

    /**
     * Each asset is parsed on its own, and a missing or broken one is only logged. Later steps
     * overwrite earlier ones: description and themeName come from strings, and the version read
     * from themecfg may be replaced by the one found in the info text.
     */
    public static void loadTheme(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        Log.i(LOG_TAG, (new StringBuilder("--")).append(packageName).toString());
        // A null resources makes each parse method fail inside its try, where the failure is
        // caught and logged; their boolean results are ignored here.
        parseThemeCfg(packageName, resources, themeconfig);
        parseAppFilter(packageName, resources, themeconfig);
        parseAppFuncTheme(packageName, resources, themeconfig);
        parseDesk(packageName, resources, themeconfig);
        // description holds the theme info text, which parseThemeVersionInfo scans below.
        themeconfig.info.description = ComponentIconCache.getString("theme_info", packageName, resources);
        themeconfig.info.themeName = ComponentIconCache.getString("theme_title", packageName, resources);
        // The labels come from the host app's resources via ThemeManager, not from the theme
        // package, and the scan runs on description as just set; a null description makes it
        // return false and change nothing.
        parseThemeVersionInfo(themeconfig.info.description, ThemeManager.getInstance(null).getContext().getResources(), themeconfig);
        String wallpaperNames[] = ComponentIconCache.getStringArray("wallpaperlist", packageName, resources);
        // Wallpapers are replaced only when the array has entries; a missing or empty
        // wallpaperlist keeps whatever the XML listeners added.
        if(wallpaperNames != null && wallpaperNames.length > 0)
        {
            int count = wallpaperNames.length;
            List list = themeconfig.wallpapers;
            // Cleared first so these names replace any earlier entries rather than adding to them.
            list.clear();
            Log.d(LOG_TAG, (new StringBuilder("wallpaperlist:")).append(count).toString());
            for(int j = 0; j < count; j++)
            {
                list.add(wallpaperNames[j]);
                Log.d(LOG_TAG, (new StringBuilder("  ")).append(wallpaperNames[j]).toString());
            }

        }
        // Validity is judged after every step, on the merged result.
        themeconfig.updateValidity();
    }

    private static boolean parseAppFilter(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        InputStream inputstream = null;
        try
        {
            Log.i(LOG_TAG, "start appfilter.xml...");
            inputstream = resources.getAssets().open("appfilter.xml");
            // android.sax matches elements by namespace URI and local name, and the reader only
            // reports local names with namespace processing on.
            XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setContentHandler(buildAppFilterRoot(themeconfig).getContentHandler());
            xmlreader.parse(new InputSource(inputstream));
            Log.i(LOG_TAG, "end appfilter.xml");
            // Closed here on success; the catch closes it on failure, including a failure while
            // opening, when it is still null.
            inputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            close(inputstream);
        }
        // Any failure, such as a missing asset or malformed XML, returns false; listeners may
        // already have written part of the file into the config.
        return false;
    }

    /**
     * Same steps as parseAppFilter, with app_func_theme.xml and the Theme tree.
     */
    private static boolean parseAppFuncTheme(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        InputStream inputstream = null;
        try
        {
            Log.i(LOG_TAG, "start app_func_theme.xml...");
            inputstream = resources.getAssets().open("app_func_theme.xml");
            XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setContentHandler(buildAppFuncRoot(themeconfig).getContentHandler());
            xmlreader.parse(new InputSource(inputstream));
            Log.i(LOG_TAG, "end app_func_theme.xml");
            inputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            close(inputstream);
        }
        return false;
    }

    /**
     * Same steps as parseAppFilter, with desk.xml and the Desk tree.
     */
    private static boolean parseDesk(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        InputStream inputstream = null;
        try
        {
            Log.i(LOG_TAG, "start desk.xml...");
            inputstream = resources.getAssets().open("desk.xml");
            XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setContentHandler(buildDeskRoot(themeconfig).getContentHandler());
            xmlreader.parse(new InputSource(inputstream));
            Log.i(LOG_TAG, "end desk.xml");
            inputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            close(inputstream);
        }
        return false;
    }

    /**
     * Same steps as parseAppFilter, with themecfg.xml and the theme tree.
     */
    private static boolean parseThemeCfg(String packageName, Resources resources, ThemeConfig themeconfig)
    {
        InputStream inputstream = null;
        try
        {
            Log.i(LOG_TAG, "start themecfg...");
            inputstream = resources.getAssets().open("themecfg.xml");
            XMLReader xmlreader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setContentHandler(buildThemeRoot(themeconfig).getContentHandler());
            xmlreader.parse(new InputSource(inputstream));
            Log.i(LOG_TAG, "end themecfg...");
            inputstream.close();
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            close(inputstream);
        }
        return false;
    }

    /**
     * Skips a null stream and only logs a failed close.
     */
    private static void close(InputStream inputstream)
    {
        if(inputstream != null)
            try
            {
                inputstream.close();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
    }

    // Reads the version and the author from the lines of the theme info that contain the localized labels
    private static boolean parseThemeVersionInfo(String info, Resources resources, ThemeConfig themeconfig)
    {
        if(info != null && resources != null && themeconfig != null)
        {
            String versionLabel;
            String authorLabel;
            String lines[];
            try
            {
                // A missing label resource throws, and the exception is caught below, returning
                // false.
                versionLabel = resources.getString(ThemeStrings.versionLabel);
                authorLabel = resources.getString(ThemeStrings.authorLabel);
                if(versionLabel == null || authorLabel == null)
                    return false;
                lines = info.split("\n");
                if(lines == null)
                    return false;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                return false;
            }
            boolean foundVersion = false;
            boolean foundAuthor = false;
            for(int i = 0; i < lines.length; i++)
            {
                if(lines[i] != null)
                {
                    // Stops once both are found; until then each line is checked for both labels.
                    if(foundVersion && foundAuthor)
                        break;
                    if(!foundVersion && lines[i].contains(versionLabel))
                    {
                        try
                        {
                            // The value is the rest of the line after the label.
                            themeconfig.info.version = lines[i].substring(lines[i].indexOf(versionLabel) + versionLabel.length());
                            foundVersion = true;
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                    if(!foundAuthor && lines[i].contains(authorLabel))
                    {
                        try
                        {
                            themeconfig.info.author = lines[i].substring(lines[i].indexOf(authorLabel) + authorLabel.length());
                            // When the label ends its line the author is empty, so the following
                            // line, if there is one, becomes the author whole.
                            if((themeconfig.info.author == null || themeconfig.info.author.equals("")) && i + 1 < lines.length)
                                themeconfig.info.author = lines[i + 1];
                            foundAuthor = true;
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                    }
                }
            }
            return foundVersion && foundAuthor;
        }
        return false;
    }
}
