/*
 * Builds a ClippedImageView whose margin attribute is 10px, lays it out at 40 by 40, and checks
 * that a touch down at x = 5 is handled while one at x = 15, past the 10 px margin, is not.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ralvoto.launcher7pro.R;

/** The attribute ids that Styleables hard-codes are the ones that res/ declares. */
@RunWith(RobolectricTestRunner.class)
public class ClippedImageViewTest {
    @Test
    public void touchesPastTheMarginAttributeAreClipped() {
        ClippedImageView view = new ClippedImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.margin, "10px").build());
        // The view must be clickable, or onTouchEvent would return false for both touches and the
        // first assert could not pass.
        view.setClickable(true);
        view.layout(0, 0, 40, 40);
        assertTrue(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertFalse(view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 5, 0)));
    }
}
