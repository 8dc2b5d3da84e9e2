package cn.belrotor.ioslikeui;

import android.content.Context;

/** Told when a row's switch is turned; the button's tag is its row (IItemBase). */
public interface OnToggleChangedListener {
    void onToggleChanged(IosLikeToggleButton button, boolean checked);

    /** Whether the row's switch shows on: by default on until the row's value says "false". */
    default boolean isChecked(Context context, SettingsItem item) {
        return !"false".equals(item.value);
    }
}
