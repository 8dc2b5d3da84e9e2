package cn.belrotor.theme.manager.core;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.belrotor.iconloader.ThemeManager;

/**
 * Applies the chosen theme (preference current_theme) at start.
 */
public class ThemeInitializer {

    /**
     * Without a chosen theme the default package is tried; when neither holds a theme, the app's
     * own base theme is applied. False only when not even that loads.
     *
     * @param defaultPackage theme package (or "package/raw name") of this build, may be null or ""
     */
    public static boolean initialize(Context context, ThemeManager manager, String defaultPackage) {
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("current_theme", null);
        if (theme == null) {
            theme = defaultPackage;
        }
        if (theme != null && theme.length() > 0 && manager.applyTheme(theme)) {
            return true;
        }
        return manager.applyTheme(null);
    }
}
