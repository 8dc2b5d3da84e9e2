/*
 * Runs BitmapLoader.load with a false flag and, even if that throws, completes the handle with
 * true once the request is cancelled.
 */
package mobi.ralvoto.wallpaper.cache;

class LoadCompletionTask implements CacheJob {
	final BitmapLoader loader;
	
	LoadCompletionTask(BitmapLoader loader) {
		this.loader = loader;
	}

	@Override
	public void execute(LoadRequest request, TaskHandle handle) {
		try {
			BitmapLoader.load(loader, request, handle, false);
		}finally {
			if (request.isCancelled()) {
				handle.complete(true);
			}
		}
		
	}

}
