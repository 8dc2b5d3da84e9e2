package mobi.ralvoto.wallpaper.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.threads.NamedThreadFactory;
import mobi.ralvoto.wallpaper.download.ImageDownloader;

/**
 * Loads the wallpaper list and the images of its wallpapers one at a time on a worker thread, and
 * reports them to the listener on the main thread. Thumbnails are kept in IconDiskCache, and a
 * full image is first looked for among the wallpapers that WallpaperInfoStore saved.
 */
public class BitmapLoader {
	//已排队但尚未送达的请求
	static final List<LoadRequest> pending = Collections.synchronizedList(new ArrayList<LoadRequest>());

	final WallpaperListener listener;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor(
			new NamedThreadFactory("wallpaper-loader-%d", NamedThreadFactory.DEFAULT_FACTORY));
	//正在下载缩略图的wallpaper info
	private final HashSet<OnlineWallpaper> loading = new HashSet<OnlineWallpaper>();

	public BitmapLoader(Context context, WallpaperListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Reads the wallpaper list at url: onItemsLoaded and onAllLoaded, or onLoadFailed. */
	public void loadList(String url, int slot) {
		run(new LoadRequest(url, slot), new LoadCompletionTask(this), null);
	}

	/** Asks once for the thumbnail of info, until its answer has come (onThumbnailReady). */
	public void loadThumbnail(OnlineWallpaper info, int slot, int page) {
		if (loading.add(info)) {
			run(new LoadRequest(info.thumbnailUrl, slot), new LoadBitmapTask(this, true, info, slot, info.thumbnailUrl),
					new BitmapDeliveryTask(this, info, true, slot, page));
		}
	}

	/** Loads the full image of info (onBitmapReady). */
	public void loadWallpaper(OnlineWallpaper info, int slot, int page) {
		run(new LoadRequest(info.originUrl, slot), new LoadBitmapTask(this, false, info, slot, info.originUrl),
				new BitmapDeliveryTask(this, info, false, slot, page));
	}

	private void run(LoadRequest request, CacheJob job, CacheJob delivery) {
		pending.add(request);
		worker.execute(new TaskHandle(handler, request, job, delivery));
	}

	/** Takes info off the thumbnail downloads; with full, its full image is dropped as well. */
	public void release(OnlineWallpaper info, boolean full) {
		loading.remove(info);
		if (full) {
			info.bitmap = null;
		}
	}

	/** Cancels every request not yet delivered, so the listener hears nothing more. */
	public void cancel() {
		synchronized (pending) {
			for (LoadRequest request : pending) {
				request.cancel();
			}
		}
		worker.shutdown();
	}

	Bitmap loadBitmap(int slot, String url, int maxSize, boolean thumbnail, LoadRequest request) throws IOException {
		Bitmap bitmap = thumbnail ? IconDiskCache.loadIcon(context, url) : WallpaperInfoStore.loadCachedBitmap(url);
		if (bitmap != null) {
			return bitmap;
		}
		InputStream in = ImageDownloader.openStream(url);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				if (maxSize > 0 && out.size() > maxSize) {
					throw new IOException(url + " is larger than " + maxSize + " bytes");
				}
			}
		} finally {
			in.close();
		}
		byte[] data = out.toByteArray();
		if (thumbnail) {
			IconDiskCache.saveIcon(url, data);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Reads the list of request's address, which has the form of WallpaperInfoStore's index, and
	 * ends the handle with cancelled.
	 */
	static void load(final BitmapLoader loader, final LoadRequest request, TaskHandle handle, boolean cancelled) {
		ArrayList<OnlineWallpaper> list = null;
		try {
			InputStream in = ImageDownloader.openStream(request.url);
			try {
				list = parse(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ArrayList<OnlineWallpaper> items = list;
		pending.remove(request);
		loader.handler.post(new Runnable() {
			@Override
			public void run() {
				if (request.isCancelled()) {
					return;
				}
				if (items == null) {
					loader.listener.onLoadFailed(request.slot);
				} else {
					loader.listener.onItemsLoaded(request.slot, items);
					loader.listener.onAllLoaded(items);
				}
			}
		});
		handle.complete(cancelled);
	}

	private static ArrayList<OnlineWallpaper> parse(Document doc) {
		ArrayList<OnlineWallpaper> list = new ArrayList<OnlineWallpaper>();
		NodeList itemNodes = doc.getElementsByTagName("wallpaerInfoItem");
		for (int i = 0; i < itemNodes.getLength(); i++) {
			Element item = (Element) itemNodes.item(i);
			OnlineWallpaper info = new OnlineWallpaper();
			info.entryId = text(item, "entryId");
			info.thumbnailUrl = text(item, "thunmailIconUrl");
			info.originUrl = text(item, "originIconUrl");
			info.tagName = text(item, "tagName");
			info.descriptions = text(item, "descriptions");
			info.iconType = text(item, "iconType");
			info.resolution = text(item, "resolution");
			info.iconSize = text(item, "iconSize");
			info.adUrl = text(item, "adUrl");
			list.add(info);
		}
		return list;
	}

	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}
}
