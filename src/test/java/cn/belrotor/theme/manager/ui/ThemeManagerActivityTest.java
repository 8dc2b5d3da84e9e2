/*
 * Runs the theme gallery end to end. The app's themes are initialised, a second theme is
 * installed, and ThemeManagerActivity is opened through the package's MANAGER action. Once its
 * selector shows both themes, the test checks their titles and preview pixels. A click on the
 * second theme must store its id in the default preferences and change how the shared ThemeManager
 * draws icons. A second test decodes the first loaded theme's preview stream under native
 * graphics.
 */
package cn.belrotor.theme.manager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.iconloader.IconLoader;
import cn.belrotor.iconloader.ThemeEntry;
import cn.belrotor.iconloader.ThemeLoader;
import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.iconloader.ThemeManagerTest;
import cn.belrotor.theme.manager.R;
import cn.belrotor.theme.manager.core.ThemeInitializer;

import static org.robolectric.Shadows.shadowOf;

/** J20: the gallery lists the app's own and an installed theme, and applies the chosen one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThemeManagerActivityTest {

    @Test
    public void galleryListsThemesAndAppliesTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThemeManager manager = new ThemeManager(app, 48);
        ThemeInitializer.initialize(app, manager, null);
        ThemeManagerTest.installBlueTheme(app);
        // Before any theme is chosen, the red 10×10 icon is simply stretched to the full 48×48 at
        // the origin.
        Bitmap appIcon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        appIcon.eraseColor(0xFFFF0000);
        // legacy graphics record in a bitmap's description what was drawn into it, and where
        assertTrue(shadowOf(manager.createIconBitmap(appIcon, 0, 0)).getDescription()
                .contains("Bitmap (10, 10) erased with 0xffff0000 at (0,0) with height=48 and width=48"));

        Intent intent = new Intent(app.getPackageName() + ".MANAGER");
        assertEquals(ThemeManagerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ThemeManagerActivity gallery = Robolectric.buildActivity(ThemeManagerActivity.class, intent).setup().get();
        // Themes load off the main thread, so this polls up to 100 times, 50 ms apart, idling the
        // main looper so posted results reach the selector, and gives up after about five seconds.
        for (int i = 0; i < 100 && gallery.themeSelector.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The app's own theme comes first, then the installed one, in both the list and the
        // selector.
        assertEquals(2, gallery.themes.size());
        String[] titles = { "Classic", "Blue" };
        int[] previews = { 0xFF2196F3, 0xFF0000FF };
        for (int i = 0; i < 2; i++) {
            View item = gallery.themeSelector.getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.title)).getText().toString());
            Bitmap preview = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            // Pixel (5, 5) of each thumbnail must match the colour expected for that theme's
            // preview.
            assertEquals(previews[i], preview.getPixel(5, 5));
        }

        // Clicking position 1 applies the second theme: its id is stored under current_theme, and
        // the same manager instance starts drawing with it.
        gallery.themeSelector.performItemClick(gallery.themeSelector.getChildAt(1), 1, 1);
        assertEquals(ThemeManagerTest.BLUE,
                PreferenceManager.getDefaultSharedPreferences(app).getString("current_theme", null));
        // the blue theme draws its frame, then the icon shrunk to half in its middle
        assertEquals("Bitmap (48 x 48)\nBitmap scaled to 48 x 48 with filter true\n"
                + "Bitmap (10, 10) erased with 0xffff0000 at (12,12) with height=24 and width=24",
                shadowOf(manager.createIconBitmap(appIcon, 0, 0)).getDescription());
        // The applied theme also supplies its own icon for the NOTES entry.
        assertTrue(manager.hasIcon(ThemeManagerTest.NOTES));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewIsDecodedFromTheThemesStream() {
        Application app = RuntimeEnvironment.getApplication();
        new ThemeManager(app, 48);
        ArrayList themes = new ArrayList();
        // No other theme is installed in this test, so element 0 is the app's own, whose preview
        // pixel matches the Classic thumbnail checked above.
        ThemeLoader.loadThemes(app, app.getPackageManager(), themes, null, true);
        // real decoding reads the stream twice: for the size, then for the pixels
        Bitmap preview = IconLoader.decodeStream(
                ThemeLoader.openDefaultStream(app.getPackageManager(), (ThemeEntry) themes.get(0)), true);
        assertEquals(0xFF2196F3, preview.getPixel(5, 5));
    }
}
