/*
 * An ImageView that ignores touches outside a strip of width clipSize, measured from its left edge
 * when positive and from its right edge when negative. The value is read from the first attribute
 * of Styleables.marginAttrs.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import mobi.ralvoto.styleables.Styleables;

public class ClippedImageView extends ImageView {
	private final int clipSize;

	public ClippedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ClippedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(
            attrs, Styleables.marginAttrs, defStyle, 0);
		// Defaults to 0, which lets every touch through.
		clipSize = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)	{
		final int clip = clipSize;
		// A positive clip drops touches at x ≥ clip; a negative one drops touches at x < width +
		// clip. For width 100 and clip −30, touches left of x = 70 are ignored. Ignored touches
		// return false, so the view does not consume them.
		boolean clipped = clip != 0 && ((clip > 0 && event.getX() >= clip) || (clip < 0 && event.getX() < clip + getWidth()));
		return !clipped && super.onTouchEvent(event);
	}
}
