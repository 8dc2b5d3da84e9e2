package cn.belrotor.ioslikeui;

import android.graphics.drawable.Drawable;

/**
 * A row of a settings list. type: 0 switch, 1 row with a summary that opens more, 4 check mark,
 * 7 row showing its value, 13 check mark with an icon. For the check types value is "true" or
 * "false".
 */
public class SettingsItem implements IItemBase {
    private String key;
    final int type;
    private final String title;
    public String value;
    String summary;
    final Drawable[] drawables = new Drawable[4];
    OnToggleChangedListener toggleListener;

    public SettingsItem(String key, int type, Drawable icon, String title, String value, String summary) {
        this.key = key;
        this.type = type;
        this.title = title;
        this.value = value;
        this.summary = summary;
        drawables[0] = icon;
    }

    /** A switch row (type 0); it shows on as its listener says (isChecked). */
    public SettingsItem(String key, int type, Drawable icon, String title, OnToggleChangedListener listener) {
        this(key, type, icon, title, null, null);
        toggleListener = listener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public void setValueDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        drawables[0] = left;
        drawables[1] = top;
        drawables[2] = right;
        drawables[3] = bottom;
    }

    @Override
    public void setChecked(boolean checked) {
        value = String.valueOf(checked);
    }
}
