/*
 * Lets a shortcut show the calendar icon by reusing CalendarItemInfo.decorateWithDate when
 * calendar icons are enabled, and falls back to ShortcutInfo's behaviour when they are not.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

public class CalendarShortcutInfo extends ShortcutInfo {
	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CalendarShortcutInfo.class);
	
	public CalendarShortcutInfo(Intent intent)	{	super(intent);	}
	public CalendarShortcutInfo(ContentValues values)	{ super(values); }

	@Override
	public void restoreFromCursor(LauncherApplication app, Cursor cursor, ContentValues cv) {
		super.restoreFromCursor(app, cursor, cv);
	}

	@Override
	public Bitmap loadIcon(LauncherApplication app, ItemCache iconCache) {
		if (app.getIconCache().isCalendarIconEnabled()) {
			// Unlike CalendarItemInfo, the decorated bitmap is what gets cached. Feeding it back
			// next time is harmless because decorateWithDate erases the source's pixels and keeps
			// only its size and config.
			Bitmap source = iconCache.getCachedIcon(this);
			if (source == null)	{
				source = iconCache.loadDefaultIcon(this);
			}
			Bitmap dest = CalendarItemInfo.decorateWithDate(app, source);
			if (dest != null)	{
				iconCache.setItemIcon(this, dest);
			}
			return dest;
		} else {
			return super.loadIcon(app, iconCache);
		}
	}

	@Override
	public Bitmap getIconBitmap(LauncherApplication app, ItemCache iconCache) {
        if (app.getIconCache().isCalendarIconEnabled()) {
            // Decorates again on every request so the drawn date stays current.
            return loadIcon(app, iconCache);
        } else {
            return super.getIconBitmap(app, iconCache);
        }
	}
}
