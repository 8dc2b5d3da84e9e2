package cn.belrotor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.iconloader.ThemeManager;

/** Icon rules drawn over the theme, and the bitmap pool behind the icons' drawing caches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconRendererTest {

    @Test
    public void ruleEffectsAreDrawnOverTheThemedIcon() {
        new ThemeManager(RuntimeEnvironment.getApplication(), 48);
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFFFF0000);
        IconRule rule = new IconRule();
        assertEquals(0xFFFF0000, IconRenderer.getInstance().render(icon, null, rule).getPixel(0, 0));
        rule.setRoundedCorners(true);
        rule.setScalingRule(3, 128);
        Bitmap out = IconRenderer.getInstance().render(icon, null, rule);
        assertEquals(0, out.getPixel(0, 0));
        assertEquals(128, out.getPixel(24, 24) >>> 24, 2);
    }

    @Test
    public void poolTakesBackTheLeastRecentlyTrackedEntry() {
        final List recycled = new ArrayList();
        BitmapEntryListener owner = new BitmapEntryListener() {
            public void onEntryObtained(BitmapEntry entry) {}
            public void onEntryRecycled(BitmapEntry entry) {
                recycled.add(entry);
            }
        };
        BitmapPool.configure(0, 0, Bitmap.Config.ARGB_8888);
        assertNull(BitmapPool.obtain(owner));
        BitmapPool.configure(8, 8, Bitmap.Config.ARGB_8888);
        BitmapEntry first = BitmapPool.obtain(owner);
        BitmapEntry second = BitmapPool.obtain(owner);
        BitmapPool.track(first);
        for (int i = 2; i < BitmapPool.CAPACITY; i++) {
            BitmapPool.obtain(owner);
        }
        assertEquals(0, recycled.size());
        BitmapEntry reused = BitmapPool.obtain(owner);
        assertSame(second, reused);
        assertEquals(1, recycled.size());
        BitmapPool.configure(4, 4, Bitmap.Config.ARGB_8888);
        assertEquals(1 + BitmapPool.CAPACITY, recycled.size());
    }
}
