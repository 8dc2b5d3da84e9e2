package mobi.ralvoto.wallpaper.cache;

import android.os.Handler;

/**
 * Runs one request: its job on the loader's worker thread, then its delivery on the main thread,
 * unless the job completes the handle first.
 */
class TaskHandle implements Runnable {
	private final Handler handler;
	private final LoadRequest request;
	private final CacheJob job;
	private final CacheJob delivery;
	private volatile boolean done;

	TaskHandle(Handler handler, LoadRequest request, CacheJob job, CacheJob delivery) {
		this.handler = handler;
		this.request = request;
		this.job = job;
		this.delivery = delivery;
	}

	@Override
	public void run() {
		if (request.isCancelled()) {
			complete(true);
			return;
		}
		job.execute(request, this);
		if (!done && delivery != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					delivery.execute(request, TaskHandle.this);
				}
			});
		}
	}

	void complete(boolean cancelled) {
		done = true;
		if (cancelled) {
			BitmapLoader.pending.remove(request);
		}
	}
}
