package cn.belrotor.launcher2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable of an item's icon, shared by the item cache and the views that show it. When the
 * cache lets it go, the view it is attached to is told to drop it.
 */
public class BindCallback extends BitmapDrawable {
    private BubbleTextView view;

    public BindCallback(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void attachView(BubbleTextView view) {
        this.view = view;
    }

    public void detachView(BubbleTextView view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    public void drawWithPaint(Canvas canvas, Paint paint) {
        canvas.drawBitmap(getBitmap(), null, getBounds(), paint);
    }

    /** Called by the cache, on any thread, when it evicts this drawable. */
    public void release() {
        final BubbleTextView v = view;
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.onDrawableReleased(BindCallback.this);
                }
            });
        }
    }
}
