package mobi.ralvoto.wallpaper.cache;

/**
 * One step of a load: BitmapLoader runs the fetching step on its worker thread and the delivery
 * step on the main thread.
 */
interface CacheJob {
	void execute(LoadRequest request, TaskHandle handle);
}
