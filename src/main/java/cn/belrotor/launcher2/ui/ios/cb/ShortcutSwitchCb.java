package cn.belrotor.launcher2.ui.ios.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.IItemBase;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.OnToggleChangedListener;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.ui.ios.ShortcutSettingsActivity;

/**
 * Stores a switch of the shortcut settings: row "shortcut_settings_X" as "shortcut_X", and shows
 * the stored value (unset is on); the enable switch also shows or hides the repeat row.
 */
public class ShortcutSwitchCb implements OnToggleChangedListener {
    @Override
    public void onToggleChanged(IosLikeToggleButton button, boolean checked) {
        Context context = button.getContext();
        String key = preferenceKey((IItemBase) button.getTag());
        SettingsHelper.getInstance(context).getPreferences().edit().putBoolean(key, checked).commit();
        if ("shortcut_enable".equals(key)) {
            ((ShortcutSettingsActivity) context).setRepeatVisible(checked);
        }
    }

    @Override
    public boolean isChecked(Context context, SettingsItem item) {
        return SettingsHelper.getInstance(context).getPreferences().getBoolean(preferenceKey(item), true);
    }

    private static String preferenceKey(IItemBase item) {
        return item.getKey().replace("settings_", "");
    }
}
