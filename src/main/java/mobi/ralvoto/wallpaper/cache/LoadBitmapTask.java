/*
 * Loads one bitmap through BitmapLoader.loadBitmap and attaches it to its target as a soft
 * reference: the thumbnail or full-size field of an OnlineWallpaper, or the bitmap field of an
 * IconInfo. Thumbnail loads first attach the loader's listener to the request, reset progress to 0
 * and pass a byte limit taken from the wallpaper's iconSize.
 */
package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;

import java.io.IOException;
import java.lang.ref.SoftReference;

class LoadBitmapTask implements CacheJob {
	final BitmapLoader loader;
	final boolean thumbnail;
	final Object target;
	final int slot;
	final String url;
	
	LoadBitmapTask(BitmapLoader loader, boolean thumbnail, Object target, int slot, String url) {
		this.loader = loader;
		this.thumbnail = thumbnail;
		this.target = target;
		this.slot = slot;
		this.url = url;
	}

	@Override
	public void execute(LoadRequest request, TaskHandle handle) {
		try {
			Bitmap result;
			//如果是缩略图需要先更新进度
			if (thumbnail) {
				request.setListener(loader.listener);
				request.setProgress(0);
				int maxSize;
				try {
					// The cast sits inside the try, so a target that is not OnlineWallpaper, or a
					// size that fails to parse, falls back to 300 KB. For example, "250KB" gives
					// 250 * 1024 = 256000 bytes.
					String sizeStr = (((OnlineWallpaper)target).iconSize).replace("KB", "");
					int kbSize;
					kbSize = Integer.parseInt(sizeStr);
					maxSize = kbSize *1024;
				} catch (Exception e) {
					//默认不超过300*1024
					maxSize = 300 * 1024;
					e.printStackTrace();
				} 
				
				
				result = loader.loadBitmap(slot, url, maxSize, thumbnail, request);				
			}
			else {
				result = loader.loadBitmap(slot, url, 0, thumbnail, request);
			}
			
			// A null result or an IOException leaves the target's existing references as they
			// were, and a target of any other type gets nothing.
			if (result != null) {
				if (target instanceof OnlineWallpaper) {
					if (thumbnail) {
						((OnlineWallpaper)target).thumbBitmap = new SoftReference<Bitmap>(result);
					}
					else {
						((OnlineWallpaper)target).bitmap = new SoftReference<Bitmap>(result);
					}
					
				}
				else if (target instanceof IconInfo) {
					((IconInfo)target).bitmap = new SoftReference<Bitmap>(result);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
