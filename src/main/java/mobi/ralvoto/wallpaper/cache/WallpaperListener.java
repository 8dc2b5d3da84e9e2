/*
 * Callbacks that report ready bitmaps and thumbnails per slot and page, loaded item lists, full
 * completion and failed loads.
 */
package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface WallpaperListener {
	void onBitmapReady(int slot, int page, Bitmap bitmap);
	void onItemsLoaded(int slot, ArrayList list);
	void onAllLoaded(ArrayList list);
	void onLoadFailed(int slot);
	void onThumbnailReady(int slot, int page, Bitmap bitmap);
}
