/*
 * Draws an analogue clock face with hour, minute and second hands over an item's icon.
 * getIconBitmap caches the undecorated icon and, when clock icons are enabled, hands it to
 * decorateWithClock, which redraws the hands for the current time on every call. The dial bitmap
 * and the Time object are statics shared by all instances and by ClockShortcutInfo. Because
 * decorateWithClock is static synchronized, concurrent calls take turns on the class lock before
 * touching them. The dial is decoded again whenever the source size or icon pack changes.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.text.format.Time;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.lib.BitmapHelper;
import cn.belrotor.launcher2.cache.ItemCache;
import mobi.ralvoto.launcher7pro.R;

public class ClockItemInfo extends AppItemInfo implements Cloneable {
	/**
	 * Shared dial, sized like the last source; together with dialIconPack it decides whether the
	 * dial can be reused.
	 */
	private static Bitmap dialBitmap = null;
	/** The icon pack that dialBitmap was made for. */
	private static String dialIconPack;
	/**
	 * A single Time shared by all calls; it is set to now at each draw while the class lock is
	 * held.
	 */
	private static Time clockTime = new Time();
	
	public static final Parcelable.Creator CREATOR = new ItemInfoCreator(ClockItemInfo.class);
	
	private boolean updating = false;
	
	public ClockItemInfo(ContentValues values)	{ super(values); }
	public ClockItemInfo(Intent intent)	{	super(intent);	}
	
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
		// Caches only the bare icon, so the hands are drawn for the current time on every call.
		Bitmap source = iconCache.getCachedIcon(this);
		if (source == null)	{
			source = iconCache.loadDefaultIcon(this);
			if (source != null)	{
				iconCache.setItemIcon(this, source);
			}
		}
        if (app.getIconCache().isClockIconEnabled()) {
            return decorateWithClock(app, source);
        } else {
            return source;
        }
	}

	public static synchronized final Bitmap decorateWithClock(LauncherApplication app, Bitmap source) {
		Bitmap result = source;
		if (source != null)	{
            if (app.getIconCache().isClockIconEnabled()) {
                // 仅在启用主题图标后或禁用过时间图标时才每次进行重新获取
                // Made again once the icon size or the icon pack has changed.
                if (dialBitmap == null || dialBitmap.getWidth() != source.getWidth()
                        || dialBitmap.getHeight() != source.getHeight()
                        || !ThemeManager.getInstance(app).getIconPack().equals(dialIconPack)) {
                    String iconPack = ThemeManager.getInstance(app).getIconPack();
                    dialIconPack = iconPack;
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // The resource is decoded against the launcher's density and then resized to
                    // the source's dimensions.
                    opts.inDensity = LauncherConfig.getInstance(app).densityDpi;
                    if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_xhdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_hdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_mhdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_mdpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_ldpi, opts), source.getWidth(), source.getHeight());
                    } else if ("".equals(iconPack)) {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock_tdpi, opts), source.getWidth(), source.getHeight());
                    } else {
                        dialBitmap = BitmapHelper.resize(BitmapFactory.decodeResource(app.getResources(), R.drawable.autodeskclock, opts), source.getWidth(), source.getHeight());
                    }
                }
            } else {
                // In this branch the dial comes from the application on every call and is not
                // resized to the source.
                dialBitmap = app.loadIconById(5, null);
                // the built-in one is made again when it is next used
                dialIconPack = null;
            }
			if (dialBitmap != null)	{
				Bitmap.Config config = source.getConfig();
				// Copies the source's size and config, falling back to ARGB_8888 when getConfig
				// returns null, then erases it. Only the dial and the hands end up in the result.
				result = source.copy(config!=null ? config : Bitmap.Config.ARGB_8888, true);
				result.eraseColor(0x00000000);
				Canvas canvas = new Canvas(result);
				int w = source.getWidth();
				int h = source.getHeight();
				canvas.drawBitmap(dialBitmap, 0, 0, null);
				// The hands pivot on the centre of the source; the dial is drawn from the origin.
				float centerX = w / 2.0f;
				float centerY = h / 2.0f;
				
				clockTime.setToNow();
				float second = clockTime.second;
				// Fractions keep the hands between marks. At 3:30:30 the minute value is 30.5 and
				// the hour is about 3.508.
				float minute = clockTime.minute + second / 60;
				float hour = clockTime.hour + minute / 60;
				
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(0xFF333333);
				// Dark hub with a radius of 4% of the width, drawn before the hands.
				canvas.drawCircle(centerX, centerY, w * 0.040f, paint);
				
				paint.setStrokeWidth(w * 0.020f);
				canvas.save();
				// Each hand is drawn pointing straight up and then rotated clockwise, 30° per
				// hour. Afternoon hours wrap, so 15.5 becomes 3.5, which gives 105°. Save and
				// restore keep each rotation to its own hand.
				canvas.rotate((hour>12?hour-12:hour) * 30, centerX, centerY);
				// Hand lengths are fractions of the width: 22% for the hour hand, 28% for the
				// minute hand and 26% for the second hand.
				canvas.drawLine(centerX, centerY, centerX, centerY - w * 0.22f, paint);
				canvas.restore();
    			
				canvas.save();
				// 6° per minute, so a minute value of 30.5 rotates the hand by 183°.
				canvas.rotate(minute * 6, centerX, centerY);
				canvas.drawLine(centerX, centerY, centerX, centerY - w * 0.28f, paint);
				canvas.restore();
				
				// The red centre dot is drawn after the dark hands so it covers their base; the
				// second hand shares this colour.
				paint.setColor(0xFFDE3D07);
				canvas.drawCircle(centerX, centerY, w * 0.020f, paint);
				
				paint.setStrokeWidth(w * 0.010f);
				canvas.save();
				// Seconds are whole numbers, so the second hand moves in 6° steps.
				canvas.rotate(second * 6, centerX, centerY);
				canvas.drawLine(centerX, centerY, centerX, centerY - w * 0.26f, paint);
				canvas.restore();
			}
		}
		return result;
	}

	public boolean isUpdating() {
		return updating;
	}
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
}
