package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CallLog;

import cn.belrotor.launcher2.cache.ItemCache;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * J9 on the started home screen: the missed calls of the call log show as the phone app's badge
 * and follow the log; calendar and clock apps get live icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class BadgesAndLiveIconsTest {
    /** The system's call log as Robolectric hosts it: this many new missed calls. */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Robolectric creates the provider instance, so the test reaches the row count only
         * through this static field. Each query reads it fresh.
         */
        static int missed;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, but every row carries the same two values
            // whatever the selection or arguments, so only the row count varies. With missed = 2
            // the cursor has two rows. MatrixCursor.addRow throws if the projection does not have
            // exactly two columns.
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < missed; i++) {
                c.addRow(new Object[] {3, 1});
            }
            return c;
        }

        /**
         * None of the write methods store anything: insert returns null and delete and update
         * report zero rows, so query is the only source of data.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<Launcher> controller;

    @After
    public void tearDown() throws Exception {
        // stopHome destroys the activity, clears the ItemCache and LauncherWidgetManager
        // singletons and replaces the lock helper, so the next test starts as in a new process.
        HomeScreenTest.stopHome(controller);
    }

    /**
     * Stores the controller in the field that tearDown stops.
     */
    private Launcher start() {
        controller = HomeScreenTest.startHome();
        return controller.get();
    }

    @Test
    public void missedCallsShowOnThePhoneIconAndFollowTheCallLog() throws Exception {
        HomeScreenTest.install("org.example.phone", "Phone");
        // Besides the launcher entry added by install, the phone app gets an ACTION_DIAL filter
        // with the default category.
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("org.example.phone", "org.example.phone.Main"), dial);
        // The provider is registered under CallLog.AUTHORITY, and the count is set, before start,
        // so the first load already sees two missed calls.
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        CallLogStandIn.missed = 2;

        Launcher launcher = start();
        // The test keeps this same ItemInfo and checks it after each change, so the updates must
        // land on the existing item rather than on a new one.
        ItemInfo phone = (ItemInfo) HomeScreenTest.icon(launcher.workspace, "Phone").getTag();
        assertEquals(2, phone.getCount());

        CallLogStandIn.missed = 3;
        // settle runs the worker and main loopers, so the re-query and the count update both
        // finish before the assert.
        launcher.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        HomeScreenTest.settle();
        assertEquals(3, phone.getCount());

        // An empty cursor must bring the count back to 0, not leave it at 3.
        CallLogStandIn.missed = 0;
        launcher.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        HomeScreenTest.settle();
        assertEquals(0, phone.getCount());
    }

    /**
     * Unlike HomeScreenTest.install, this helper takes a full ComponentName, so the activity class
     * name can be set exactly rather than derived as pkg + ".Main".
     */
    private static void install(ComponentName component, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = component.getPackageName();
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void calendarAndClockAppsGetLiveIcons() throws Exception {
        // The assertions below expect these exact component names to be bound as CalendarItemInfo
        // and ClockItemInfo.
        install(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"), "Calendar");
        install(new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock"), "Clock");
        Launcher launcher = start();
        BubbleTextView calendar = HomeScreenTest.icon(launcher.workspace, "Calendar");
        BubbleTextView clock = HomeScreenTest.icon(launcher.workspace, "Clock");
        assertTrue(calendar.getTag() instanceof CalendarItemInfo);
        assertTrue(clock.getTag() instanceof ClockItemInfo);

        // The calendar icon is the theme's calendar page with today's date and weekday drawn on it.
        LauncherApplication app = (LauncherApplication) launcher.getApplication();
        Bitmap shown = calendar.getIconDrawable().getBitmap();
        // Bitmap.sameAs compares size, config and pixels, so a shown icon equal to the cache's
        // default icon would fail the assert.
        Bitmap plain = ItemCache.getInstance(app).loadDefaultIcon((AtomItemInfo) calendar.getTag());
        assertFalse(shown.sameAs(plain));
    }
}
