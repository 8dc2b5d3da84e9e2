package cn.belrotor.iconloader;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Type 3: the theme package carries its RalvotoTheme XML as the asset base_theme.xml.
 */
class DefaultThemeParser {

    static void loadTheme(String packageName, Resources resources, ThemeConfig themeconfig) {
        try {
            InputStream in = resources.getAssets().open("base_theme.xml");
            ThemeConfigLoader.parseConfig(in, themeconfig);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
