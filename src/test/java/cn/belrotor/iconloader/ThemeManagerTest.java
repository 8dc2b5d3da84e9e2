/*
 * Tests, under Robolectric with legacy graphics, how ThemeManager and ThemeInitializer choose and
 * apply icon themes. Before each test, setUp builds a ThemeManager with a 48 pixel icon size,
 * registers the app's origin icons and installs a theme package that aapt builds from test
 * resources. The tests then start from a stored preference, load a theme set, parse a config XML,
 * or apply a theme. They check the result through pixels or through the shadow bitmap's text
 * description of what was drawn. installBlueTheme is static so code outside this class can install
 * the same package.
 */
package cn.belrotor.iconloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import cn.belrotor.theme.manager.core.ThemeInitializer;
import mobi.ralvoto.launcher7pro.R;

/** Themes applied at start, and the theme formats of installed packages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThemeManagerTest {
    /**
     * Package name of the built theme; it is both the stored "current_theme" value and the key of
     * the Resources registered for the package.
     */
    public static final String BLUE = "mobi.ralvoto.launcher.theme.blue";
    /**
     * The blue theme maps this component to an icon, but the base theme does not, so hasIcon is
     * false before any theme is applied.
     */
    public static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    Application app;
    ThemeManager manager;

    /** Packages src/test/resources/themepkg with aapt and installs it as the theme package BLUE. */
    public static void installBlueTheme(Application app) throws Exception {
        File apk = File.createTempFile("blue", ".apk");
        apk.deleteOnExit();
        String dir = "src/test/resources/themepkg/";
        // aapt reads the framework resources at this fixed path; inheritIO sends its output to the
        // test log.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "AndroidManifest.xml",
                "-S", dir + "res", "-A", dir + "assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", apk.getPath()).inheritIO().start();
        // A non-zero aapt exit fails the test here, before any Resources point at a missing apk.
        assertEquals(0, aapt.waitFor());
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        Resources own = app.getResources();
        // These Resources share the app's display metrics and configuration, so theme bitmaps
        // decode at the same density as the app's own.
        ShadowPackageManager.resources.put(BLUE, new Resources(assets, own.getDisplayMetrics(), own.getConfiguration()));
        PackageInfo info = new PackageInfo();
        info.packageName = BLUE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BLUE;
        // Registering the Resources alone is not enough: the package must also be installed for
        // the stored theme to count as present.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // 48 is the icon size in pixels; the 48x48 sizes asserted below come from it.
        manager = new ThemeManager(app, 48);
        // Registers the origin icons that a theme falls back to when it has no icon of its own,
        // such as the calendar below.
        ThemeManager.setOriginIcons(app.getResources(), R.array.ralvoto_theme_origion_icon);
        installBlueTheme(app);
    }

    @Test
    public void baseThemeLoadsAtStart() {
        assertTrue(ThemeInitializer.initialize(app, manager, null));
        assertEquals("", manager.getIconPack());
        // initialize also makes this manager the shared instance.
        assertTrue(manager == ThemeManager.getInstance(null));
        Bitmap folder = manager.loadIconByIndex(3);
        // Pixel (24,24) is the centre of a 48 pixel icon.
        assertEquals(0xFF9E9E9E, folder.getPixel(24, 24));
        // the calendar has no theme icon: the app's origin icon, drawn at the icon size
        Bitmap calendar = manager.loadIconById(2);
        assertEquals(48, calendar.getWidth());
        String origin = "Bitmap for resource:" + app.getResources().getResourceName(R.drawable.theme_origin_calendar);
        assertTrue(shadowOf(calendar).getDescription().contains(origin + " at (0,0) with height=48 and width=48"));
        assertFalse(manager.hasIcon(NOTES));
    }

    @Test
    public void storedThemeIsAppliedAndAMissingOneFallsBackToTheBase() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_theme", BLUE).commit();
        assertTrue(ThemeInitializer.initialize(app, manager, null));
        assertEquals(BLUE, manager.getIconPack());
        assertEquals(0xFF00FF00, manager.loadComponentIcon(NOTES).getPixel(24, 24));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_theme", "gone.theme").commit();
        // The stored name is not installed, so even with BLUE passed as the current theme the
        // manager falls back to the base theme "".
        assertTrue(ThemeInitializer.initialize(app, manager, BLUE));
        assertEquals("", manager.getIconPack());
    }

    @Test
    public void assetThemeMapsComponentsAndFrames() {
        ThemeSet set = manager.loadThemeSet(BLUE, 2);
        assertTrue(set.isReady());
        assertTrue(set.hasComponentIcon(NOTES));
        ArrayList frames = new ArrayList();
        set.getFrameNames(frames);
        assertEquals("[blue_frame]", frames.toString());
    }

    @Test
    public void itemTextInSeveralParserChunksMakesOneName() {
        ThemeConfig config = new ThemeConfig();
        // Each &#95; entity splits the item text into several parser callbacks, so the loader must
        // join them into one name.
        String xml = "<RalvotoTheme><img><item name=\"thumbnail\">blue&#95;thumbnail</item></img>"
                + "<bg><item>blue&#95;frame</item></bg></RalvotoTheme>";
        assertTrue(ThemeConfigLoader.parseConfig(new ByteArrayInputStream(xml.getBytes()), config));
        assertEquals("[blue_frame]", config.backgrounds.toString());
        // The thumbnail name lands in slot 18 of images.
        assertEquals("blue_thumbnail", config.images[18]);
    }

    @Test
    public void scaleRegionIsPlacedOnAWideIcon() {
        // A height of 32 against the width of 48 makes the icon wider than it is tall.
        manager.screenSize.height = 32;
        assertTrue(manager.applyTheme(BLUE));
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFFFF0000);
        // the region 0.25-0.75 of a 48x32 icon is 24x16 at (12,8), the square bitmap fits it at 16x16
        String drawn = shadowOf(manager.createIconBitmap(icon, 0, 4)).getDescription();
        // Passing the description as the message prints what was drawn if the check fails.
        assertTrue(drawn, drawn.contains("at (16,8) with height=16 and width=16"));
        // A drawable, unlike the bitmap, gets bounds that fill the whole 24x16 region, from (12,8)
        // to (36,24), rather than a centred square.
        final Rect at = new Rect();
        manager.createIconBitmap(new ColorDrawable(0xFFFF0000) {
            public void draw(Canvas canvas) {
                at.set(getBounds());
            }
        }, 0, 4);
        assertEquals(new Rect(12, 8, 36, 24), at);
    }
}
