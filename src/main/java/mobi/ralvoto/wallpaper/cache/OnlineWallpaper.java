package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/**
 * One online wallpaper, as the wallpaper list and the saved index give it.
 */
public class OnlineWallpaper {
	public String entryId;
	public String thumbnailUrl;
	public String originUrl;
	public String tagName;
	public String descriptions;
	public String iconType;
	public String resolution;
	public String iconSize;
	public String adUrl;

	public SoftReference<Bitmap> thumbBitmap;
	public SoftReference<Bitmap> bitmap;
}
