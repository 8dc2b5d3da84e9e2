package mobi.ralvoto.wallpaper.cache;

/**
 * One address to load for a slot; cancelling it keeps its result from the listener.
 */
public class LoadRequest {
	final String url;
	final int slot;
	private volatile boolean cancelled;
	int progress;
	WallpaperListener listener;

	LoadRequest(String url, int slot) {
		this.url = url;
		this.slot = slot;
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	void setProgress(int progress) {
		this.progress = progress;
	}

	void setListener(WallpaperListener listener) {
		this.listener = listener;
	}
}
