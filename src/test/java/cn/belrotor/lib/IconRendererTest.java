/*
 * Checks two parts of the icon library under Robolectric's legacy graphics, which record drawing
 * as text in each bitmap's description. The first test themes a red 10×10 icon, renders it through
 * IconRenderer with an IconRule and compares the descriptions. The second drives BitmapPool's
 * static configure, obtain and track calls and counts the entries handed back through a
 * BitmapEntryListener.
 */
package cn.belrotor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class IconRendererTest {

    @Test
    public void ruleEffectsAreDrawnOverTheThemedIcon() {
        ThemeManager theme = new ThemeManager(RuntimeEnvironment.getApplication(), 48);
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFFFF0000);
        // legacy graphics record in a bitmap's description what was drawn into it, and where
        String themed = shadowOf(theme.createIconBitmap(icon, 0, 2)).getDescription();
        // At size 48 the unscaled 10-pixel icon is centred: (48 − 10) / 2 = 19 on each axis.
        assertTrue(themed, themed.contains("Bitmap (10, 10) erased with 0xffff0000 at (19,19) with height=10 and width=10"));
        IconRule rule = new IconRule();
        rule.setScalingRule(2, 255);
        // Scaling 2 with alpha 255 and no rounded corners gives exactly the drawing of theming
        // with 2, so render adds nothing on top.
        assertEquals(themed, shadowOf(IconRenderer.getInstance().render(icon, null, rule)).getDescription());
        // rounded corners: a mask over the whole themed icon; alpha: that icon drawn onto a new bitmap
        rule.setRoundedCorners(true);
        rule.setScalingRule(2, 128);
        assertEquals("Bitmap (48 x 48)\n" + themed + "\nBitmap (48 x 48) at (0,0) with height=48 and width=48",
                shadowOf(IconRenderer.getInstance().render(icon, null, rule)).getDescription());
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
        // A pool configured with a zero size hands out no entry.
        assertNull(BitmapPool.obtain(owner));
        BitmapPool.configure(8, 8, Bitmap.Config.ARGB_8888);
        BitmapEntry first = BitmapPool.obtain(owner);
        BitmapEntry second = BitmapPool.obtain(owner);
        // Tracking first after second was obtained leaves second as the least recently tracked
        // entry.
        BitmapPool.track(first);
        for (int i = 2; i < BitmapPool.CAPACITY; i++) {
            BitmapPool.obtain(owner);
        }
        // CAPACITY entries are now out and none has been taken back yet.
        assertEquals(0, recycled.size());
        // One past capacity, the pool takes back second, reports it recycled, and hands out that
        // same object again.
        BitmapEntry reused = BitmapPool.obtain(owner);
        assertSame(second, reused);
        assertEquals(1, recycled.size());
        BitmapPool.configure(4, 4, Bitmap.Config.ARGB_8888);
        // Reconfiguring to a new size recycles every held entry, CAPACITY of them, on top of the
        // earlier one.
        assertEquals(1 + BitmapPool.CAPACITY, recycled.size());
    }
}
