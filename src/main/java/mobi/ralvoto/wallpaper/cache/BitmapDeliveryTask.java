package mobi.ralvoto.wallpaper.cache;

import android.graphics.Bitmap;

class BitmapDeliveryTask implements CacheJob {
	final BitmapLoader loader;
	final Object target;
	final boolean thumbnail;
	final int slot;
	final int page;
	
	/**
	 * @param target 缩略图或原图的相关信息
	 */
	BitmapDeliveryTask(BitmapLoader loader, Object target, boolean thumbnail, int slot, int page) {
		this.loader = loader;
		this.target = target;
		this.thumbnail = thumbnail;
		this.slot = slot;
		this.page = page;
	}

	@Override
	public void execute(LoadRequest request, TaskHandle handle) {
		//将该request 从请求队列中移除
		BitmapLoader.pending.remove(request);
		
		// The request has already left pending before this check, so a cancelled request is
		// dropped too, but it gets no callback.
		if (!request.isCancelled()) {
			Bitmap bitmap = null;
			
			// Soft references may already be cleared, so bitmap can be null even after a successful
			// load.
			if (target instanceof OnlineWallpaper) {
				if (thumbnail) {
					if (((OnlineWallpaper)target).thumbBitmap != null) {
						bitmap = ((OnlineWallpaper)target).thumbBitmap.get();
					}
					
				}
				else {
					if (((OnlineWallpaper)target).bitmap != null) {
						bitmap =	((OnlineWallpaper)target).bitmap.get();					
					}
					
				}
			}
			else if (target instanceof IconInfo) {
				if (((IconInfo)target).bitmap != null) {
					bitmap = ((IconInfo)target).bitmap.get();
				}
			}
			
			
			// Thumbnail delivery casts target to OnlineWallpaper, so thumbnail tasks need that
			// type. The listener is called even when bitmap is null, and progress reaches 100 only
			// when there is a bitmap.
			if (thumbnail) {
				//更新进度
				if (bitmap != null) {
					request.setProgress(100);
				}
				//出去刚刚放入正在下载列表中的wallpaper info
				
				loader.release((OnlineWallpaper)target, false);
				//如果图片大于1920则设为null
				if (bitmap != null && (bitmap.getWidth()>1920 || bitmap.getHeight()>1920)) {
					// An image wider or taller than 1920 px, for example 2048x1536, reaches the
					// listener as null.
					bitmap = null;
				}
				
				loader.listener.onThumbnailReady(slot, page, bitmap);
			}
			else {
				// Any slot value other than the three below gets only this one callback.
				loader.listener.onBitmapReady(slot, page, bitmap);
				
				/***
				 * 如果是前期，当前，下一页请求了图片 现在请求回来了有bitmap了 需要同时把另外两页的bitmap设置为null
				 * 以免出现这种情况：请求了两页wallpaper data 但是只有一页的bitmap，导致更新ui的时候取错了bitmap。
				 */
				if (slot == -100) {
					loader.listener.onBitmapReady(-200, page, null);
					loader.listener.onBitmapReady(-400, page, null);
				}
				else if (slot == -200) {
					loader.listener.onBitmapReady(-100, page, null);
					loader.listener.onBitmapReady(-400, page, null);
				}
				else if (slot == -400) {
					loader.listener.onBitmapReady(-100, page, null);
					loader.listener.onBitmapReady(-200, page, null);
				}
				
				
			}
		}
		
	}

}
