package cn.belrotor.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class BitmapHelper {

    /**
     * Decodes the stream and scales it to width x height; a width or height of -1 (or less) keeps
     * the decoded size. Null when the stream holds no image.
     */
    public static Bitmap decodeSampledBitmap(InputStream in, int width, int height) {
        Bitmap b = BitmapFactory.decodeStream(in);
        if (b != null && width > 0 && height > 0) {
            b = resize(b, width, height);
        }
        return b;
    }

    /**
     * Returns the bitmap itself when it already has the size, else a scaled copy.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Null for a null bitmap. The drawable takes the density of the context given to
     * LibInitializer.init.
     */
    public static BitmapDrawable toDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Context c = LibInitializer.getInstance().context;
        return new BitmapDrawable(c != null ? c.getResources() : null, bitmap);
    }
}
