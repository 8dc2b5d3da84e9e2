/*
 * AtomItemInfo subclass whose public constructors set custom to true. Its restore and icon methods
 * only delegate to the superclass. setDetached is overridden with an empty body, so calling it on
 * these items changes nothing.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

public class CustomShortcutInfo extends AtomItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CustomShortcutInfo.class);

    /**
     * Unlike the public constructors, this package-visible one leaves custom unchanged.
     */
    CustomShortcutInfo()    {   }

    public CustomShortcutInfo(Intent intent)	{ super(intent); custom = true; }
    public CustomShortcutInfo(ContentValues values)	{ super(values); custom = true; }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor cursor, ContentValues cv) {
        super.restoreFromCursor(app, cursor, cv);
    }

    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache iconCache) {
        return super.getIconBitmap(app, iconCache);
    }

    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache iconCache) {
        return super.loadIcon(app, iconCache);
    }

    @Override
    public void setDetached(boolean detached) {
    }

}
