package cn.belrotor.theme.manager.util;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.theme.manager.core.ThemeInitializer;

public class ThemeUtils {

    /**
     * Applies the theme stored as current_theme; with reload false only when another one is
     * applied now.
     */
    public static void refresh(Context context, boolean reload) {
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("current_theme", "");
        ThemeManager manager = ThemeManager.getInstance(context);
        if (reload || !theme.equals(manager.getIconPack())) {
            ThemeInitializer.initialize(context, manager, null);
        }
    }
}
