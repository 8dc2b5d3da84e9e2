/*
 * Feeds theme entries to a Gallery. Each item view is inflated or reused, sized from the parent's
 * measured height, and then bound with a title, a thumbnail and a badge. Thumbnails are decoded
 * from each entry's default stream through ThemeLoader and IconLoader and kept in a weak cache
 * keyed by the entry. createReflection turns the thumbnail into a flipped, fading strip that
 * becomes the title's background. Every size in getView scales with the gallery height against a
 * reference height of 225.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.iconloader.IconLoader;
import cn.belrotor.iconloader.ThemeEntry;
import cn.belrotor.iconloader.ThemeLoader;
import cn.belrotor.theme.manager.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

public class ThemeGalleryAdapter extends BaseAdapter {
    /** The Constant TAG. */
    static final String TAG = ThemeGalleryAdapter.class.getName();

    /** The context. */
    Context context;

    /** Adapter's items */
    List items;

    /** The inflater. */
    private LayoutInflater inflater;

    /** The weak bitmap cache. */
    private WeakHashMap bitmapCache;

    /** The package manager. */
    PackageManager packageManager;

    /**
     * Instantiates a new theme gallery adapter.
     * 
     * @param context
     *            the context
     * @param items
     *            the items
     */
    public ThemeGalleryAdapter(Context context, List items) {
        // bindView later uses packageManager to open thumbnail streams. The cache starts empty and
        // belongs to this adapter instance alone.
        packageManager = context.getPackageManager();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.bitmapCache = new WeakHashMap();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    public int getCount() {
        return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {
        // Only the upper bound is checked, so a negative position still reaches List.get.
        return position < getCount() ? items.get(position) : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes when the list is reordered.
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup view;
        ThemeItemHolder holder;
        // A recycled view carries the holder set as its tag when it was inflated, so the
        // findViewById lookups run only once per view.
        if (convertView != null) {
            view = (ViewGroup) convertView;
            holder = (ThemeItemHolder) view.getTag();
        } else {
            // The view is inflated without a parent, so its layout params stay null until they are
            // set below.
            view = (ViewGroup) inflater.inflate(R.layout.theme_gallery_item, null, false);
            holder = new ThemeItemHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.badge = (ImageView) view.findViewById(R.id.badge);
            holder.title = (TextView) view.findViewById(R.id.title);
            view.setTag(holder);
        }

        // When there is no parent, both sizes stay -1 and the view keeps whatever layout sizes it
        // already has.
        int w = -1;
        int h = -1;
        if (parent != null) {
            h = parent.getMeasuredHeight();
            // Item width keeps a 108:225 ratio to the gallery height.
            w = 108 * h / 225;

            // The existing params are reused when present; otherwise new ones fill the gallery
            // height. With h = 450 the width computed above is 108 * 450 / 225 = 216, and integer
            // division drops any remainder.
            Gallery.LayoutParams layoutParams = (Gallery.LayoutParams) view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = w;
            } else {
                view.setLayoutParams(new Gallery.LayoutParams(w, Gallery.LayoutParams.MATCH_PARENT));
            }

            // The size is given in pixels and scales with height, for example h = 450 gives 32 px.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 16.0f / 225);
            RelativeLayout.LayoutParams badgeLp = (RelativeLayout.LayoutParams) holder.badge
                    .getLayoutParams();
            // This assumes the badge sits inside a RelativeLayout. With h = 450 the bottom margin
            // is 64 px.
            badgeLp.bottomMargin = 32 * h / 225;
        }
        bindView(holder, position, w, h);

        return view;
    }

    /**
     * Bind view.
     * 
     * @param holder
     *            the item holder
     * @param position
     *            the item position
     */
    private void bindView(ThemeItemHolder holder, int position, int w, int h) {
        // For a null entry the method returns without touching the holder's views.
        ThemeEntry item = (ThemeEntry) items.get(position);
        if (item == null) {
            return;
        }

        /* Set title. */
        holder.title.setText(item.getThemeInfo().themeName);

        /*
         * Try to load bitmap form cache.
         */
        Bitmap thumbnail = (Bitmap) bitmapCache.get(item);
        // On a cache miss the default stream is opened and decoded. An IOException from decoding
        // leaves the thumbnail null and skips the close.
        if (thumbnail == null) {
            InputStream is = ThemeLoader.openDefaultStream(packageManager, item);
            if (is != null) {
                try {
                    thumbnail = IconLoader.decodeStream(is, true);
                    is.close();
                } catch (IOException e) {
                    /* Nothing to do */
                }
            }
        }
        /* Set thumbnail */
        if (thumbnail == null) {
            // Clearing the image stops a recycled view from showing the previous entry's
            // thumbnail.
            holder.thumbnail.setImageDrawable(null);
        } else {
            holder.thumbnail.setImageBitmap(thumbnail);
            // Hits are written back too, so the cache entry lives as long as the ThemeEntry key
            // stays strongly reachable.
            bitmapCache.put(item, thumbnail);

            BitmapDrawable bgDrawable = null;
            // Passing -1, -1 makes createReflection fall back to its default size.
            Bitmap bitmap = ThemeGalleryAdapter.createReflection(thumbnail, -1, -1);
            if (bitmap != null) {
                bgDrawable = new BitmapDrawable(bitmap);
            } else {
                Log.d(TAG, "reflection==null");
            }
            // A null drawable clears the title background when no reflection could be made.
            holder.title.setBackgroundDrawable(bgDrawable);
        }

        /* Set visibility */
        holder.badge.setVisibility(item.needsIconBackground() ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the reflection.
     * 
     * @param originalImage
     *            the original image
     * @return the bitmap
     */
    static Bitmap createReflection(Bitmap originalImage, int w, int h) {
        // Without a positive size, the reflection is the full width and half the height. The
        // height is capped at 24 either way, so a 200x300 image gives a 200x24 strip.
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        if ((w <= 0) || (h <= 0)) {
            w = width;
            h = height / 2;
        }
        if (h > 24) {
            h = 24;
        }

        Bitmap reflectionImage = null;
		try {
			// Running out of memory here yields null, which bindView handles by clearing the title
			// background.
			reflectionImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);

        Canvas reflectionCanvas = new Canvas(reflectionImage);
        reflectionCanvas.save();
        // The negative vertical scale flips the image. Drawing at y = -height puts the original
        // bottom row at the strip's top and squeezes the image into its upper half: with h = 24
        // and height = 300 the scale is -0.04 and the image fills rows 0 to 12.
        reflectionCanvas.scale(1, -0.5f * h / height);
        reflectionCanvas.drawBitmap(originalImage, 0, -height, null);
        // Restoring first lets the gradient rectangle below be drawn unscaled over the whole
        // strip.
        reflectionCanvas.restore();

        Paint paint = new Paint();
        // The gradient's alpha drops from 0x70 at the top to zero by 30% of the height. Under
        // DST_IN only that alpha is applied to the reflection, so the strip fades out downward.
        LinearGradient shader = new LinearGradient(0, 0, 0, h, new int[] { 0x70FFFFFF, 0xFFFFFF, 0x000000 },
                new float[] { 0f, 0.3f, 1f }, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        reflectionCanvas.drawRect(0, 0, w, h, paint);
        return reflectionImage;
    }
}
