/*
 * Gallery that passes a quarter of the horizontal fling speed to the stock handling, so flings
 * move through fewer items. At construction it registers a GalleryItemSelectedListener that is
 * given this gallery.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
	public CustomGallery(Context context, AttributeSet attrs)	{
		super(context, attrs);
		setOnItemSelectedListener(new GalleryItemSelectedListener(this));
	}
	
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return super.onFling(e1, e2, velocityX / 4, velocityY);
    }
	
}
