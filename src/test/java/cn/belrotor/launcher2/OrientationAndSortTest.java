/*
 * Tests a started Launcher on a 360x640dp screen in two areas: what happens when the screen turns,
 * and the sort, backup and restore rows of IconSortActivity. Results are checked through the
 * favorites and user-click content providers, shared preferences, dialogs and started intents.
 * Before each test, setUp pauses the Choreographer and installs three apps. Each test then starts
 * the home screen itself and stores the controller, which turn and tearDown both read, so the
 * controller must be assigned before either runs.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.launcher2.ui.ios.IconSortActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * The orientation tip after the screen turns (J13) and the icon order, backup and restore screen
 * (J11), from the started home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class OrientationAndSortTest {

    /**
     * Assigned by each test from HomeScreenTest.startHome. turn reads it for the live activity,
     * and tearDown hands it to HomeScreenTest.stopHome.
     */
    private ActivityController<Launcher> controller;

    @Before
    public void setUp() throws Exception {
        // Paused before any home screen starts, so Robolectric does not run frame callbacks on its
        // own as the main looper's clock moves.
        ShadowChoreographer.setPaused(true);
        // The package manager lists apps by component name, so the first order is not by label.
        String[] labels = {"Charlie", "Alpha", "Bravo"};
        // Packages org.example.app0, app1 and app2 get the labels Charlie, Alpha and Bravo. Listed
        // by component name, they come out Charlie, Alpha, Bravo, which is the first stored order
        // that iconOrderBackupAndRestore expects.
        for (int i = 0; i < labels.length; i++) {
            HomeScreenTest.install("org.example.app" + i, labels[i]);
        }
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(controller);
    }

    /**
     * A qualifier string starting with "+" is merged into Robolectric's current qualifiers, so
     * "+land" changes only the orientation. configurationChange either recreates the activity or
     * delivers the change to it. That is why the method returns controller.get() after settling
     * rather than an instance held from before.
     */
    private Launcher turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        HomeScreenTest.settle();
        return controller.get();
    }

    @Test
    public void turnedScreenShowsTheTipThatTurnsItBackOrStaysSilent() {
        controller = HomeScreenTest.startHome();
        // Taken before the turn so the next check can tell that a new dialog appeared; this is
        // null if no dialog has been shown yet.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        Launcher launcher = turn("+land");
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame("the tip shows after the turn", before, tip);
        // Taps the tip list's first row, then the positive button. The checks below expect these
        // two steps together to request portrait and to store false under orientation_changed_tip.
        tip.getListView().performItemClick(tip.getListView().getChildAt(0), 0, 0);
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        assertEquals("landscape turns back to portrait", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                launcher.getRequestedOrientation());
        // The default of true means a missing key fails the check; only an explicitly stored false
        // passes.
        assertFalse(launcher.getSharedPreferences("home_settings", 0).getBoolean("orientation_changed_tip", true));

        turn("+port");
        // assertSame against the earlier tip proves that turning back to portrait created no new
        // dialog.
        assertSame("a checked tip stays away", tip, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void turnedScreenLeavesOnlyTheLiveHomeScreenTracked() throws Exception {
        controller = HomeScreenTest.startHome();
        turn("+land");
        turn("+port");
        // Reads LauncherApplication's instance field "activities" by reflection. After two turns
        // it must hold exactly the current Launcher, so any instance left over from a turn would
        // make it fail.
        java.lang.reflect.Field tracked = LauncherApplication.class.getDeclaredField("activities");
        tracked.setAccessible(true);
        assertEquals(Arrays.asList(controller.get()), tracked.get(RuntimeEnvironment.getApplication()));
    }

    /**
     * Returns the titles of rows with container=-100, sorted by screen and then position, which is
     * the icon order page by page.
     */
    private static List<String> storedOrder() {
        List<String> order = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FavoritesUris.notifyUri,
                new String[] {"title"}, "container=-100", null, "screen, position");
        while (c.moveToNext()) {
            order.add(c.getString(0));
        }
        c.close();
        return order;
    }

    /**
     * list picks the child of settings_content (0 holds the sort rows, 1 holds backup and restore)
     * and row picks the row in it. getChildAt needs the row's view to be laid out, and the row
     * number is passed as both position and id.
     */
    private static void tapRow(IconSortActivity screen, int list, int row) {
        ListView lv = ((IosLikeListContainer) ((ViewGroup) screen.findViewById(R.id.settings_content))
                .getChildAt(list)).getListView();
        lv.performItemClick(lv.getChildAt(row), row, row);
        HomeScreenTest.settle();
    }

    /**
     * Counts every row of the user-click provider, whatever the app, and closes the cursor before
     * returning.
     */
    private static int clicks() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(UserClickUris.notifyUri,
                null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void iconOrderBackupAndRestore() throws Exception {
        controller = HomeScreenTest.startHome();
        List<String> first = storedOrder();
        // Matches the install order from setUp, not the label order.
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), first);

        // setup() takes the sort screen through to resumed and visible, so its list rows exist as
        // child views for tapRow.
        IconSortActivity screen = Robolectric.buildActivity(IconSortActivity.class).setup().get();
        tapRow(screen, 1, 1); // restore with no backup: the home screen stays as it is
        assertEquals(first, storedOrder());
        // The Launcher must not be finishing: a restore that finds no backup neither ends nor
        // restarts it, unlike the restore near the end of this test.
        assertFalse(controller.get().isFinishing());

        // Opened apps are counted: Bravo twice, Charlie once; the most used come first.
        for (String label : new String[] {"Bravo", "Charlie", "Bravo"}) {
            // Gives Bravo two clicks, Charlie one and Alpha none, which is why the most-used sort
            // below expects Bravo, Charlie, Alpha.
            HomeScreenTest.icon(controller.get().workspace, label).performClick();
        }
        // Polls because the clicks may not be in the provider when performClick returns. It gives
        // up after 100 tries of 20 ms (about 2 s), and the order check then fails.
        for (int i = 0; i < 100 && clicks() < 3; i++) {
            Thread.sleep(20);
        }
        // The use rate counts from the framework's clock, which starts at 0 here: a second passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(screen, 0, 1); // most used first
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), storedOrder());

        // The backup is taken while the order is Bravo, Charlie, Alpha, the order the later
        // restore must bring back.
        tapRow(screen, 1, 0); // back up
        tapRow(screen, 0, 0); // by name
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), storedOrder());
        // The workspace views are checked as well as the stored rows, so the name sort must also
        // reach the visible pages.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), HomeScreenTest.labels(controller.get().workspace));

        tapRow(screen, 1, 1); // restore: the backup's order, then a restart once the model is idle
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), storedOrder());
        // Waits up to 100 rounds of 20 ms, idling the main looper each round so posted work runs,
        // until the restore stores a nonzero icon_config_restore in Launcher.prefs.
        for (int i = 0; i < 100 && Launcher.prefs.getInt("icon_config_restore", 0) == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, Launcher.prefs.getInt("icon_config_restore", 0));
        // Drains Robolectric's queue of started activities until one targets Launcher, skipping
        // any other started intents. A null means the queue ran out without a restart.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (restart != null && !Launcher.class.getName().equals(restart.getComponent().getClassName())) {
            restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the home screen starts again", restart);
    }
}
