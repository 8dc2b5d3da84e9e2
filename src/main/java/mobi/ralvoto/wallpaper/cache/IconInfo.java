/*
 * Holds an icon bitmap by soft reference, which memory pressure can clear.
 */
package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class IconInfo {
	public SoftReference<Bitmap> bitmap;
}
