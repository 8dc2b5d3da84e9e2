package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * A shortcut on the home screen: an intent that another app installed, with its own title and
 * the icon stored in its row.
 */
public class ShortcutInfo extends AtomItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(ShortcutInfo.class);

    ShortcutInfo() {
    }

    public ShortcutInfo(Intent intent) {
        super(intent);
    }

    public ShortcutInfo(ContentValues values) {
        super(values);
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
        super.restoreFromCursor(app, c, cv);
    }

    /**
     * The custom or themed icon, else the icon of the activity the intent starts.
     */
    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
        Bitmap b = loadPackageIcon(app, cache);
        return (b == null) ? cache.loadIconForItem(this) : b;
    }

    /**
     * The icon stored in the row, else the loaded one, which is then stored.
     */
    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache cache) {
        Bitmap b = cache.getCachedIcon(this);
        if (b == null) {
            b = loadIcon(app, cache);
            if (b != null) {
                cache.setItemIcon(this, b);
            }
        }
        return b;
    }

    /** Plain shortcuts have no special type. */
    public int getSpecialType() {
        return 0;
    }

    /** The path of the icon the user chose, or null. */
    public String getCustomIcon() {
        return customIconPath != null && customIconPath.length() > 0 ? customIconPath : null;
    }
}
