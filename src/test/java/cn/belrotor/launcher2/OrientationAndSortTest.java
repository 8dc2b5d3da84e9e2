package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import cn.belrotor.launcher2.cache.ItemCache;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * The orientation tip after the screen turns (J13), from the started home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class OrientationAndSortTest {

    private ActivityController<Launcher> controller;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        HomeScreenTest.install("org.example.alpha", "Alpha");
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        Field instance = ItemCache.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Launcher turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        HomeScreenTest.settle();
        return controller.get();
    }

    @Test
    public void turnedScreenShowsTheTipThatTurnsItBackOrStaysSilent() {
        controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        HomeScreenTest.settle();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        Launcher launcher = turn("+land");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("the tip shows after the turn", before, tip);
        tip.getListView().performItemClick(tip.getListView().getChildAt(0), 0, 0);
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("landscape turns back to portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                shadowOf(launcher).getRequestedOrientation());
        assertFalse(launcher.getSharedPreferences("home_settings", 0).getBoolean("orientation_changed_tip", true));

        turn("+port");
        assertSame("a checked tip stays away", tip, ShadowAlertDialog.getLatestAlertDialog());
    }
}
