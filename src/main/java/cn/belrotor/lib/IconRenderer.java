package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import cn.belrotor.iconloader.ThemeManager;

/**
 * Draws an icon by an IconRule: the current theme renders it with the rule's frame and scale mode,
 * then the mask (or rounded corners), the crystal highlight, the 3D shadow and the alpha follow.
 */
public class IconRenderer {
    private static final IconRenderer instance = new IconRenderer();

    public static IconRenderer getInstance() {
        return instance;
    }

    /**
     * @param mask cuts the icon to its opaque part (DST_IN); null uses rounded corners when the rule
     *             asks for them
     */
    public Bitmap render(Bitmap src, Bitmap mask, IconRule rule) {
        Bitmap out = ThemeManager.getInstance(null).createIconBitmap(src, rule.background, rule.scalingRule);
        if (out == null) {
            return null;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        Rect bounds = new Rect(0, 0, w, h);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (mask == null && rule.roundedCorners) {
            mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(mask).drawRoundRect(new RectF(bounds), w / 5f, h / 5f, paint);
        }
        if (mask != null) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, bounds, paint);
            paint.setXfermode(null);
        }
        if (rule.crystalMask) {
            // a white sheen over the upper half, kept inside the icon's shape
            paint.setShader(new LinearGradient(0, 0, 0, h / 2f, 0x90FFFFFF, 0x10FFFFFF, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            canvas.drawRect(0, 0, w, h / 2f, paint);
            paint.setShader(null);
            paint.setXfermode(null);
        }
        if (rule.enhancement3d || rule.alpha < 255) {
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            if (rule.enhancement3d) {
                // the icon's shape, darkened and moved down, under the icon
                paint.setColor(0x60000000);
                c.drawBitmap(out.extractAlpha(), 0, h / 24f, paint);
            }
            paint.setAlpha(rule.alpha);
            c.drawBitmap(out, 0, 0, paint);
            out = result;
        }
        return out;
    }
}
