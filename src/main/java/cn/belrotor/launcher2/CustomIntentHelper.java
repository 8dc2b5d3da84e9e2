package cn.belrotor.launcher2;

import android.content.Intent;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * The launcher's own browser shortcuts, told apart by their "type" extra. Only one of
 * CUSTOM_TYPE may exist; their title and icon are those of the browser that opens them.
 */
public final class CustomIntentHelper {
    public static final String CUSTOM_TYPE = "shortcut.browser.ralvoto";
    static final String HOME_TYPE = "shortcut.browser.espierhome";

    public static String getItemClassName(Intent intent) {
        String type = intent.getStringExtra("type");
        return CUSTOM_TYPE.equals(type) || HOME_TYPE.equals(type) ? CustomItemInfo.class.getName() : null;
    }

    public static String getTitle(LauncherApplication app, ItemInfo item) {
        return ItemCache.getInstance(app).getActivityLabel(item.getIntent());
    }

    public static Bitmap getIcon(LauncherApplication app, CustomItemInfo item) {
        return ItemCache.getInstance(app).getActivityIcon(item.getIntent());
    }
}
