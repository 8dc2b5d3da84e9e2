package cn.belrotor.theme;

import mobi.ralvoto.launcher7pro.R;

/**
 * The labels that start the version and author lines of a theme's info text.
 */
public class ThemeStrings {
    public static int versionLabel = R.string.theme_version_label;
    public static int authorLabel = R.string.theme_author_label;
}
