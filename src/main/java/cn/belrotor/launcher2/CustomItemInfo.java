/*
 * Custom shortcut item whose title and icon can come from CustomIntentHelper. After restoring from
 * the database, it fills in a title unless the user set one. getIconBitmap tries the cache, then
 * the superclass's loadIconBitmap, then the helper's icon passed through transformBitmap. It
 * caches whatever non-null bitmap results.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

public class CustomItemInfo extends CustomShortcutInfo implements Cloneable {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomItemInfo.class);

    /**
     * No-argument constructor visible only within the package.
     */
    CustomItemInfo()    { }

    public CustomItemInfo(Intent intent)	{ super(intent); }
    public CustomItemInfo(ContentValues values)	{ super(values); }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor cursor, ContentValues cv) {
        super.restoreFromCursor(app, cursor, cv);
        // Runs after the superclass restore, because the title lookup works on the restored
        // fields.
        resolveLabel(app);
    }

    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache iconCache) {
        Bitmap source = iconCache.getCachedIcon(this);
        if (source == null) {
            source = super.loadIconBitmap(app, iconCache);
            if (source == null) {
                Bitmap browserIcon = CustomIntentHelper.getIcon(app, this);
                source = transformBitmap(app, iconCache, browserIcon);
            }
            if (source != null)	{
                iconCache.setItemIcon(this, source);
            }
        }

        return source;
    }

    private void resolveLabel(LauncherApplication app) {
        // label
        if (!hasCustomTitle()) {
            final String title = CustomIntentHelper.getTitle(app, this);
            if (title != null) {
                setTitle(title, false);
            }
        }
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache iconCache) {
        // The package icon comes first; the helper's icon is used only when that is null.
        Bitmap b = super.loadPackageIcon(app, iconCache);
        if (b == null) {
            b = CustomIntentHelper.getIcon(app, this);
        }
        return b;
    }

    @Override
    public final boolean isCustom() {
        return true;
    }
}
