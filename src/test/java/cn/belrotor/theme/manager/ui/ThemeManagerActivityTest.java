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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.iconloader.ThemeManagerTest;
import cn.belrotor.theme.manager.R;
import cn.belrotor.theme.manager.core.ThemeInitializer;

import static org.robolectric.Shadows.shadowOf;

/** J20: the gallery lists the app's own and an installed theme, and applies the chosen one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeManagerActivityTest {

    @Test
    public void galleryListsThemesAndAppliesTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ThemeManager manager = new ThemeManager(app, 48);
        ThemeInitializer.initialize(app, manager, null);
        ThemeManagerTest.installBlueTheme(app);
        Bitmap appIcon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        appIcon.eraseColor(0xFFFF0000);
        assertEquals(0xFFFF0000, manager.createIconBitmap(appIcon, 0, 0).getPixel(1, 1));

        Intent intent = new Intent(app.getPackageName() + ".MANAGER");
        assertEquals(ThemeManagerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ThemeManagerActivity gallery = Robolectric.buildActivity(ThemeManagerActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && gallery.themeSelector.getChildCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, gallery.themes.size());
        String[] titles = { "Classic", "Blue" };
        int[] previews = { 0xFF2196F3, 0xFF0000FF };
        for (int i = 0; i < 2; i++) {
            View item = gallery.themeSelector.getChildAt(i);
            assertEquals(titles[i], ((TextView) item.findViewById(R.id.title)).getText().toString());
            Bitmap preview = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.thumbnail)).getDrawable()).getBitmap();
            assertEquals(previews[i], preview.getPixel(5, 5));
        }

        gallery.themeSelector.performItemClick(gallery.themeSelector.getChildAt(1), 1, 1);
        assertEquals(ThemeManagerTest.BLUE,
                PreferenceManager.getDefaultSharedPreferences(app).getString("current_theme", null));
        // the blue theme draws its frame around the icon, which it shrinks to half
        Bitmap themed = manager.createIconBitmap(appIcon, 0, 0);
        assertEquals(0xFF0000FF, themed.getPixel(1, 1));
        assertEquals(0xFFFF0000, themed.getPixel(24, 24));
        assertTrue(manager.hasIcon(ThemeManagerTest.NOTES));
    }
}
