package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Draws icons in the theme's shadow style: a frame chosen by the style index, the background
 * layer, the icon cut to the icon mask, the shadow mask (when asked for) and the foreground layer.
 * Every image is drawn over the whole output, which has the size of the icon mask.
 */
public class ShadowProcessor {
    private static final ShadowProcessor instance = new ShadowProcessor();

    /** Shadow drawn over the icon when applyMask is asked to add one. */
    public Bitmap mask;

    private ArrayList frames;
    private Bitmap under;
    private Bitmap over;
    private Bitmap background;
    private Bitmap foreground;
    private Bitmap iconMask;

    public static ShadowProcessor getInstance() {
        return instance;
    }

    /**
     * @param under drawn below the icon, after the background; may be null
     * @param over drawn above the icon, before the foreground; may be null
     */
    public void setup(ArrayList frames, Bitmap under, Bitmap over, Bitmap background,
            Bitmap foreground, Bitmap iconMask) {
        this.frames = frames;
        this.under = under;
        this.over = over;
        this.background = background;
        this.foreground = foreground;
        this.iconMask = iconMask;
    }

    /**
     * Null without an icon mask, so that the caller falls back to its plain rendering.
     */
    public Bitmap applyMask(Bitmap src, int styleIndex, boolean addShadow) {
        if (iconMask == null || src == null) {
            return null;
        }
        int w = iconMask.getWidth();
        int h = iconMask.getHeight();
        Rect bounds = new Rect(0, 0, w, h);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(icon);
        c.drawBitmap(src, null, bounds, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        c.drawBitmap(iconMask, 0, 0, paint);
        paint.setXfermode(null);

        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        c = new Canvas(out);
        if (frames != null && frames.size() > 0) {
            draw(c, (Bitmap) frames.get(Math.abs(styleIndex) % frames.size()), bounds, paint);
        }
        draw(c, background, bounds, paint);
        draw(c, under, bounds, paint);
        c.drawBitmap(icon, 0, 0, paint);
        if (addShadow) {
            draw(c, mask, bounds, paint);
        }
        draw(c, over, bounds, paint);
        draw(c, foreground, bounds, paint);
        return out;
    }

    private static void draw(Canvas c, Bitmap b, Rect bounds, Paint paint) {
        if (b != null) {
            c.drawBitmap(b, null, bounds, paint);
        }
    }
}
