package cn.belrotor.iconloader;

import android.sax.EndTextElementListener;
import android.util.Log;

/**
 * Stores the <version> text in info.version; loadTheme later overwrites it if the theme info text
 * names a version.
 */
final class VersionListener
    implements EndTextElementListener
{

    final ThemeConfig themeConfig;

    VersionListener(ThemeConfig themeconfig)
    {
        themeConfig = themeconfig;
    }

    @Override
    public void end(String version)
    {
        Log.d(ThemeResourceParser.LOG_TAG, (new StringBuilder("version:")).append(version).toString());
        themeConfig.info.version = version;
    }
}
