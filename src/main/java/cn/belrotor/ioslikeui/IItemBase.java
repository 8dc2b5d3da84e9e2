/*
 * Settings rows implement this: key and title to read; summary, value icons and checked state to
 * set.
 */
package cn.belrotor.ioslikeui;

import android.graphics.drawable.Drawable;

/** A row of a settings list. */
public interface IItemBase {
    String getKey();

    String getTitle();

    void setSummary(String summary);

    void setValueDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom);

    void setChecked(boolean checked);
}
