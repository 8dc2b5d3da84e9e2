package cn.belrotor.launcher2;

/** Keys of the launcher's settings. */
public class Settings {
    /** true while the label colour is the "automatic" row of the font colour screen */
    public static final String KEY_FONT_COLOR_AUTO = "font_color_auto";
}
