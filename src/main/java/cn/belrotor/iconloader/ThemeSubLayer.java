package cn.belrotor.iconloader;

import android.content.Context;

/**
 * Sets defaultMode to 4 after the ThemeSet constructor has run, so this value wins.
 */
public class ThemeSubLayer extends ThemeSet
{

    protected ThemeSubLayer(ThemeManager thememanager, Context context, String name)
    {
        super(thememanager, context, name, 1);
        defaultMode = 4;
    }
}
