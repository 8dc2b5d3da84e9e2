/*
 * onCreate builds the grid and starts the list load, and the loader's callbacks then fill items on
 * the main thread. The adapter asks for a thumbnail whenever a cell's soft reference is empty, and
 * onThumbnailReady puts it into the cell if that cell is still on screen. A tap records the
 * wallpaper in shown and loads its full image. onBitmapReady shows the image only while that same
 * wallpaper is still previewed. Setting the wallpaper runs on a background thread, and the back
 * key closes the preview before it leaves the activity.
 */
package mobi.ralvoto.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.cache.BitmapLoader;
import mobi.ralvoto.wallpaper.cache.OnlineWallpaper;
import mobi.ralvoto.wallpaper.cache.WallpaperInfoStore;
import mobi.ralvoto.wallpaper.cache.WallpaperListener;

/**
 * Lists the wallpapers of the wallpaper server with their thumbnails; a tapped one is shown full
 * size with the home screen drawn over it (the DrawCallback), and can be set as the wallpaper,
 * which also saves it through WallpaperInfoStore.
 */
public class WallpaperOnlineActivity extends Activity implements WallpaperListener {
	static final String LIST_URL = "http://wallpaper.launcher.example/wallpapers.xml";

	/**
	 * Static, so it is shared by every PreviewView and outlives any activity instance; while it is
	 * null, previews draw the wallpaper alone.
	 */
	private static DrawCallback drawCallback;

	private final ArrayList<OnlineWallpaper> items = new ArrayList<OnlineWallpaper>();
	private BitmapLoader loader;
	private GridView grid;
	private TextView status;
	private View preview;
	private ImageView previewImage;
	private View setButton;
	//正在预览的wallpaper
	private OnlineWallpaper shown;

	public static void setDrawCallback(DrawCallback callback) {
		drawCallback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaper_online);
		grid = (GridView) findViewById(R.id.wallpaper_grid);
		status = (TextView) findViewById(R.id.wallpaper_status);
		preview = findViewById(R.id.wallpaper_preview);
		previewImage = (ImageView) findViewById(R.id.wallpaper_image);
		setButton = findViewById(R.id.wallpaper_set);
		// adapter is a field initializer, so it is already built before onCreate runs.
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPreview(position);
			}
		});
		setButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaper(shown);
			}
		});
		loader = new BitmapLoader(this, this);
		// The list slot is 0, and onItemsLoaded here ignores it.
		loader.loadList(LIST_URL, 0);
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps queued results from reaching the views of the destroyed activity.
		loader.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open preview and drops its full bitmap; it leaves the activity only
		// when no preview is shown.
		if (shown != null) {
			loader.release(shown, true);
			shown = null;
			previewImage.setImageBitmap(null);
			preview.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void showPreview(int position) {
		shown = items.get(position);
		// The button stays disabled until onBitmapReady shows this wallpaper's image.
		setButton.setEnabled(false);
		preview.setVisibility(View.VISIBLE);
		// The list position is passed as the slot, so late answers can be matched: tap 3, go back,
		// tap 5, and an answer for slot 3 meets indexOf(shown) == 5 and is dropped.
		loader.loadWallpaper(shown, position, 0);
	}

	private void setWallpaper(final OnlineWallpaper info) {
		// Taking a strong reference on the UI thread keeps the soft-referenced image alive while
		// the thread works.
		final Bitmap bitmap = info.bitmap.get();
		new Thread() {
			@Override
			public void run() {
				int text = R.string.wallpaper_set_done;
				try {
					// setBitmap runs off the UI thread; the toast then has to go back to it
					// through runOnUiThread.
					WallpaperManager.getInstance(WallpaperOnlineActivity.this).setBitmap(bitmap);
					WallpaperInfoStore.saveWallpaperImages(info);
				} catch (IOException e) {
					e.printStackTrace();
					text = R.string.wallpaper_set_failed;
				}
				// A final copy, because the anonymous Runnable can only capture final locals.
				final int message = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WallpaperOnlineActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemsLoaded(int slot, ArrayList list) {
		// Appended, so the adapter positions match the order in which items arrived.
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAllLoaded(ArrayList list) {
		status.setVisibility(View.GONE);
	}

	@Override
	public void onLoadFailed(int slot) {
		status.setText(R.string.wallpaper_load_failed);
	}

	@Override
	public void onThumbnailReady(int slot, int page, Bitmap bitmap) {
		// slot is the adapter position, so subtracting the first visible position gives the child
		// index, for example slot 12 with 9 first gives child 3; a cell scrolled off gives null
		// and is skipped.
		View cell = grid.getChildAt(slot - grid.getFirstVisiblePosition());
		if (cell != null) {
			((ImageView) cell).setImageBitmap(bitmap);
		}
	}

	@Override
	public void onBitmapReady(int slot, int page, Bitmap bitmap) {
		// Drops answers for a wallpaper that is no longer previewed, and empty results.
		if (shown != null && items.indexOf(shown) == slot && bitmap != null) {
			previewImage.setImageBitmap(bitmap);
			setButton.setEnabled(true);
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell; new cells fill the column width and a quarter of the screen
			// height.
			ImageView cell = (ImageView) convertView;
			if (cell == null) {
				cell = new ImageView(WallpaperOnlineActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						getResources().getDisplayMetrics().heightPixels / 4));
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			OnlineWallpaper info = items.get(position);
			// Both a thumbnail not yet loaded and a soft reference cleared under memory pressure
			// read as null, and either starts a load.
			Bitmap thumb = info.thumbBitmap == null ? null : info.thumbBitmap.get();
			cell.setImageBitmap(thumb);
			if (thumb == null) {
				// getView runs often, but the loader's loading set keeps each wallpaper to one
				// thumbnail request.
				loader.loadThumbnail(info, position, 0);
			}
			return cell;
		}
	};

	/** The full wallpaper with the home screen drawn over it. */
	public static class PreviewView extends ImageView {
		public PreviewView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Draws the home screen on top of the image that super.onDraw has already drawn.
			if (drawCallback != null) {
				drawCallback.draw(canvas, this);
			}
		}
	}
}
