/*
 * Builds a calendar-style icon that shows today's day of the month and weekday name over a
 * background picture. getIconBitmap takes the item's icon from the cache, or loads the default
 * icon and caches it undecorated. When calendar icons are enabled it passes that icon to
 * decorateWithDate, which redraws the date on every call. The background bitmap is a static field
 * shared by every instance and by CalendarShortcutInfo. It is decoded again whenever the source
 * size or the icon pack differs from the one it was last made for.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcelable;

import java.util.Calendar;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.lib.BitmapHelper;
import cn.belrotor.launcher2.cache.ItemCache;
import mobi.ralvoto.launcher7pro.R;

public class CalendarItemInfo extends AppItemInfo implements Cloneable {
	/**
	 * Shared date background, resized to the last source's width and height; together with
	 * calendarIconPack it decides whether decorateWithDate can reuse it or must decode it again.
	 */
	private static Bitmap calendarIcon = null;
	/** The icon pack that calendarIcon was made for. */
	private static String calendarIconPack;
	
	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(CalendarItemInfo.class);
	
	public CalendarItemInfo(Intent intent)	{	super(intent);	}
	public CalendarItemInfo(ContentValues values)	{ super(values); }
	
	@Override
	public void restoreFromCursor(LauncherApplication app, Cursor cursor, ContentValues cv) {
		super.restoreFromCursor(app, cursor, cv);
	}

	@Override
	public Bitmap loadIcon(LauncherApplication app, ItemCache iconCache) {
		// Produces no icon here; getIconBitmap builds one from the item cache instead.
		return null;
	}

	@Override
	public Bitmap getIconBitmap(LauncherApplication app, ItemCache iconCache) {
		// Only the undecorated icon goes into the cache, so each call draws the current date
		// afresh on top of it.
		Bitmap source = iconCache.getCachedIcon(this);
		if (source == null)	{
			source = iconCache.loadDefaultIcon(this);
			if (source != null)	{
				iconCache.setItemIcon(this, source);
			}
		}
        if (app.getIconCache().isCalendarIconEnabled()) {
            return decorateWithDate(app, source);
        } else {
            return source;
        }
	}

	/**
	 * Returns source itself when source is null or no background could be obtained; otherwise
	 * returns a new bitmap of source's size and config holding the background, day number and
	 * weekday.
	 */
	public static final Bitmap decorateWithDate(LauncherApplication app, Bitmap source) {
		Bitmap result = source;
		if (source != null)	{
            if (app.getIconCache().isCalendarIconEnabled() && LauncherModel.useBuiltinIcons) {
                // Made again once the icon size or the icon pack has changed.
                if (calendarIcon == null || calendarIcon.getWidth() != source.getWidth()
                        || calendarIcon.getHeight() != source.getHeight()
                        || !ThemeManager.getInstance(app).getIconPack().equals(calendarIconPack)) {
                    String iconPack = ThemeManager.getInstance(app).getIconPack();
                    calendarIconPack = iconPack;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Decoding with inDensity set to the launcher's density scales the resource
                    // against that density before the resize to the source size.
                    opts.inDensity = LauncherConfig.getInstance(app).densityDpi;
                    if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_xhdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_hdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_mhdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_mdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_ldpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar_tdpi, opts), source.getWidth(), source.getHeight());
                    } else {
                        calendarIcon = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autocalendar, opts), source.getWidth(), source.getHeight());
                    }
                }
            } else {
                // In this branch the background comes from the application on every call and is
                // not resized to the source.
                calendarIcon = app.loadIconById(2, null);
                // the built-in one is made again when it is next used
                calendarIconPack = null;
            }
			if (calendarIcon != null)	{
				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DATE);
				int weekday = calendar.get(Calendar.DAY_OF_WEEK);
				Bitmap.Config config = source.getConfig();
				// Copying keeps the source's width, height and config, falling back to ARGB_8888
				// when getConfig returns null; the copy is mutable so a Canvas can draw on it.
				// Erasing then clears the copied pixels, so only the source's size and format
				// carry over.
				result = source.copy(config!=null ? config : Bitmap.Config.ARGB_8888, true);
				result.eraseColor(0x00000000);
				// The background's height drives all text placement and sizes; for a 96-pixel
				// background the text is centred at x = 48 and the day text size is 96 ×
				// getDateTextScale().
				int iconSize = calendarIcon.getHeight();
                Canvas canvas = new Canvas(result);
				canvas.drawBitmap(calendarIcon, 0, 0, null);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.CENTER);
				Rect textRect = new Rect();
				float centerX = iconSize / 2.0f;
				String text = String.valueOf(day);
				ThemeManager theme = app.getIconCache();
                paint.setTypeface(theme.getDateTypeface());
				paint.setColor(theme.getDateColor());
				paint.setTextSize(iconSize * theme.getDateTextScale());
				paint.getTextBounds(text, 0, text.length(), textRect);
                float baseline = iconSize * theme.getDateBaselineScale();
				// Subtracting textRect.bottom puts the lowest drawn pixel of the digits on the
				// theme's baseline rather than on the font baseline. For a 96-pixel icon with a
				// baseline scale of 0.7, that line is at y = 67.2.
				canvas.drawText(text, centerX, baseline - textRect.bottom, paint);
                // Clears the date typeface so the weekday text is drawn with the default one.
                paint.setTypeface(null);
				
				text = "";
                String[] weeks = app.getLauncher().getResources().getStringArray(R.array.week);
				// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so Monday (2) reads weeks[1].
				// If the array has fewer entries than the weekday's number, the weekday text stays
				// empty.
				if (Calendar.SUNDAY <= weekday && weekday <= weeks.length) {
					text = weeks[weekday - Calendar.SUNDAY];
				}
				paint.setColor(theme.getWeekColor());
				paint.setFakeBoldText(false);
				paint.setTextSize(iconSize * theme.getWeekTextScale());
                paint.getTextBounds(text, 0, text.length(), textRect);
                baseline = iconSize * theme.getWeekBaselineScale();
				canvas.drawText(text, centerX, baseline, paint);
			}
		}
		return result;
	}
}
