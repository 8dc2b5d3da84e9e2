package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.iconloader.ThemeManagerTest;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.LauncherUtil;
import cn.belrotor.launcher2.util.PreferenceStore;
import cn.belrotor.theme.manager.ui.ThemeManagerActivity;
import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.launchercommon.plugin.PluginManager;
import mobi.ralvoto.launchercommon.plugin.LauncherPlugin;
import mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseApp;
import mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseAppManager;
import mobi.ralvoto.lifecycle.AppLifeCycleManager;
import mobi.ralvoto.lifecycle.LifecycleListener;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import mobi.ralvoto.wallpaper.WallpaperOnlineActivity;
import mobi.ralvoto.wallpaper.cache.IconDiskCache;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import stubs.server.StubServer;

/**
 * The app as Android starts it: LauncherApplication (created by Robolectric before each test, with
 * the stand-in server as its HTTP proxy), the clock moved on, then what the user sees. Jobs J24/J25
 * (first-run updates, delayed init, life-cycle), J22 (licence), J10 (wallpaper), J20 (themes). The
 * life-cycle package is instrumented so that its clock is Robolectric's; legacy graphics, as the
 * native graphics runtime has no Linux Arm build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(instrumentedPackages = "mobi.ralvoto.lifecycle", shadows = WallpaperManagerStandIn.class)
public class AppStartTest {
    static final String UPDATE = "POST 3g.launcher.example /index.php/tools/update.php";
    static final String UNREAD = "mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG";
    static final String CHECK = "POST 3g.appstore.example /index.php/tools/imh.php";
    static StubServer server;
    final LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();

    /** Runs before Robolectric creates the first test's application, so its start reaches the stand-in. */
    @BeforeClass
    public static void startStandIn() throws Exception {
        server = HomeScreenTest.serveAsProxy();
    }

    @AfterClass
    public static void stopStandIn() {
        HomeScreenTest.stopServing(server);
    }

    @Before
    public void setUp() throws Exception {
        idleTasks(); // the first-run updates the app's start sent
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlarmManager.setAutoSchedule(true);
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates and binds plugin services
    }

    @After
    public void bindNoRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Robolectric keeps statics: the next test's application starts as a new process would. */
    @After
    public void newProcess() throws Exception {
        server.requests.clear();
        for (Class<?> c : new Class<?>[] {PreferenceStore.class, AppLifeCycleManager.class, LauncherUtil.class}) {
            HomeScreenTest.set(c, "instance", null);
        }
        HomeScreenTest.set(ItemCache.class, "sInstance", null);
        HomeScreenTest.set(LicenseAppManager.class, "instance", null);
        HomeScreenTest.set(PluginManager.class, "instance", null);
        HomeScreenTest.set(IconDiskCache.class, "cacheDir", null);
    }

    /** Waits for the AsyncTasks on their real threads, then runs what they posted. */
    static void idleTasks() throws Exception {
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        ShadowLooper.idleMainLooper();
    }

    /** The app started again in a new process on the same data; with fresh = true, a new install. */
    LauncherApplication restart(boolean fresh) throws Exception {
        newProcess();
        if (fresh) {
            app.getSharedPreferences("preference_store", Context.MODE_PRIVATE).edit().clear().commit();
        }
        LauncherApplication second = new LauncherApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, second, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
        second.onCreate();
        ShadowLooper.idleMainLooper();
        return second;
    }

    boolean flag(String key) {
        return PreferenceStore.getInstance(app).getBoolean(key, false);
    }

    long nextAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
    }

    static Dialog click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    Launcher startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(Launcher.class, home).setup().get();
    }

    /** Runs the main looper until the condition holds, while workers fetch from the stand-in. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.lifecycle_message)).getText().toString();
    }

    /** J25 + J24: first start, delayed init, version check, second start. */
    @Test
    public void firstStartUpdatesThenTheDelayedInitChecksTheVersionDaily() throws Exception {
        assertEquals(List.of(UPDATE, UPDATE), server.requests);
        assertTrue(flag("UAInitialUpdated"));
        assertTrue(flag("IMHInitialUpdated"));
        assertNull(app.getRalvotoLoader());
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNotNull(app.getRalvotoLoader());

        // The first check runs 5-10 minutes on; the stand-in's answer (200) checks on, with no dialog.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals(List.of(UPDATE, UPDATE, CHECK), server.requests);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(nextAlarm() > SystemClock.uptimeMillis() + TimeUnit.HOURS.toMillis(23));

        // The second start sends no update and schedules the delayed init at once.
        server.requests.clear();
        LauncherApplication second = restart(false);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(List.of(), server.requests);
        assertNotNull(second.getRalvotoLoader());
    }

    /** A new install started with the stand-in stopped: no flag, the delayed init still runs, the check's error dialog. */
    @Test
    public void offlineFirstStartStoresNoFlagAndTheCheckOffersARetry() throws Exception {
        int port = server.port();
        server.stop();
        LauncherApplication second = restart(true);
        assertFalse(flag("UAInitialUpdated"));
        assertFalse(flag("IMHInitialUpdated"));
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertNotNull(second.getRalvotoLoader());
        assertEquals(app.getString(R.string.lifecycle_free_message), message(ShadowDialog.getLatestDialog()));

        // The stand-in is back: "check again" reaches it and the next check goes to the next day.
        server = StubServer.start(port);
        Dialog dialog = click(R.id.lifecycle_second);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertEquals(List.of(CHECK), server.requests);
        assertTrue(nextAlarm() > SystemClock.uptimeMillis() + TimeUnit.HOURS.toMillis(23));
    }

    /** J24's rule: past the deadline an unregistered copy gets the option dialog; "go on" and registering. */
    @Test
    public void pastTheDeadlineAnUnregisteredCopyGetsTheOptionDialog() {
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        AppLifeCycleManager manager = app.getRalvotoLoader();
        final List<String> events = new ArrayList<String>();
        manager.addForegroundListener(new LifecycleListener() {
            public void onRegistered() { events.add("registered"); }
            public void onForeground() { events.add("foreground"); }
        });
        // Daily checks run until the deadline, seven days on; the one at the deadline can't go on.
        ShadowLooper.idleMainLooper(8, TimeUnit.DAYS);
        assertTrue(server.requests.size() >= 7);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lifecycle_option_message), message(dialog));
        click(R.id.lifecycle_second);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("http://3g.appstore.example/zhcn/apps/app-info?pack_name=" + app.getPackageName(), store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // "Go on": the listener hears it and the check alarm no longer runs a check.
        manager.postMessage(10008, 0, 0);
        ShadowLooper.idleMainLooper();
        click(R.id.lifecycle_first);
        assertEquals("[registered, foreground]", events.toString());
        server.requests.clear();
        app.sendBroadcast(new Intent("task_receiver_action"));
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests.isEmpty());

        // Switched to the normal (registered) mode, the deadline no longer stops the checker.
        int shown = ShadowDialog.getShownDialogs().size();
        manager.postMessage(10006, 0, 0);
        manager.postMessage(10008, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** J22: 10 s after the start the check runs through LicenseApp and the stand-in; the refusal's button ends the app. */
    @Test
    public void theRefusedLicenceShowsTheDialogWhoseButtonClearsTheCacheAndEndsTheApp() throws Exception {
        Launcher launcher = startHome();
        File cached = new File(Environment.getExternalStorageDirectory(), ".espierlauncher/onlineWallpaper/thumb");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(LicenseApp.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(LicenseApp.class, check).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.license_refused_message), message(dialog));

        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.lifecycle_first).performClick();
            fail("the app goes on");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(cached.exists());
        assertTrue(launcher.isFinishing());
    }

    /** J10: in edit mode the home screen opens the online wallpapers, whose preview draws the home screen over the wallpaper. */
    @Test
    public void theHomeScreenOpensTheOnlineWallpapersAndIsDrawnOverThePreview() throws Exception {
        HomeScreenTest.install("org.example.alpha", "Alpha");
        Launcher launcher = HomeScreenTest.startHome().get();
        View bar = launcher.findViewById(R.id.wallpaper_bar);
        assertEquals(View.GONE, bar.getVisibility());
        HomeScreenTest.icon(launcher.workspace, "Alpha").performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        launcher.findViewById(R.id.wallpaper_system).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        launcher.getHandler().sendEmptyMessage(1); // the handler's message 1 does the same
        HomeScreenTest.settle();
        assertEquals(chooser.toUri(0), shadowOf(launcher).getNextStartedActivity().toUri(0));
        launcher.findViewById(R.id.wallpaper_online).performClick();
        Intent online = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WallpaperOnlineActivity.class.getName(), online.getComponent().getClassName());

        final WallpaperOnlineActivity screen = Robolectric.buildActivity(WallpaperOnlineActivity.class, online).setup().get();
        final GridView grid = screen.findViewById(R.id.wallpaper_grid);
        waitFor(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final View set = screen.findViewById(R.id.wallpaper_set);
        waitFor(set::isEnabled);
        final View preview = screen.findViewById(R.id.wallpaper_image);
        final View home = launcher.findViewById(R.id.launcher_root);
        final List<String> drawn = new ArrayList<String>();
        preview.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add("wallpaper " + bitmap.getWidth());
            }

            @Override
            public void scale(float sx, float sy) {
                drawn.add("home " + (sx == (float) preview.getWidth() / home.getWidth())
                        + " " + (sy == (float) preview.getHeight() / home.getHeight()));
            }
        });
        assertEquals(List.of("wallpaper 480", "home true true"), drawn);
    }

    /** A plugin that sends its unread count when bound, and again when told. */
    public static class MailPlugin extends LauncherPlugin {
        static MailPlugin running;
        static int unread;

        @Override
        protected void startPlugin() {
        }

        @Override
        protected void handleIntent(Intent intent) {
            running = this;
            send(unread);
        }

        void send(int count) {
            Bundle data = new Bundle();
            data.putInt("UnreadCount", count);
            sendMessageWithData(4097, data);
        }

        @Override
        public void onDestroy() {
            running = null;
        }
    }

    /** Installs MailPlugin with the plugin actions; Robolectric binds real services of the app's own package only. */
    ComponentName installPlugin(int unread) {
        MailPlugin.unread = unread;
        ComponentName plugin = new ComponentName(app, MailPlugin.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
        IntentFilter filter = new IntentFilter("mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN");
        filter.addAction(UNREAD);
        filter.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
        shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, filter);
        return plugin;
    }

    int gmailBadge(Launcher launcher) {
        HomeScreenTest.settle();
        return ((ItemInfo) HomeScreenTest.icon(launcher.workspace, "Gmail").getTag()).getCount();
    }

    /**
     * J23 and J9 as the app joins them: the home screen binds the installed plugin, whose counts become
     * Gmail's badge, also once the licence manager has set its own response handler and refused; its
     * end unbinds the plugin, and the next home screen binds it again.
     */
    @Test
    public void theHomeScreenBindsThePluginWhoseUnreadCountsBecomeGmailsBadge() throws Exception {
        HomeScreenTest.install("com.google.android.gm", "Gmail");
        installPlugin(3);
        ActivityController<Launcher> home = HomeScreenTest.startHome();
        assertEquals(3, gmailBadge(home.get()));

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        Intent check = started.get(started.size() - 1);
        assertEquals(LicenseApp.class.getName(), check.getComponent().getClassName());
        Robolectric.buildService(LicenseApp.class, check).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.license_refused_message), message(ShadowDialog.getLatestDialog()));
        MailPlugin.running.send(7);
        assertEquals(7, gmailBadge(home.get()));

        home.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNull(MailPlugin.running);
        MailPlugin.unread = 9;
        home = HomeScreenTest.startHome();
        assertEquals(9, gmailBadge(home.get()));
        home.pause().stop().destroy();
    }

    /** Package broadcasts: a plugin installed after the start (and the licence manager's) is bound, a removed one unbound. */
    @Test
    public void aPluginInstalledWhileTheHomeScreenRunsIsBoundAndUnboundWhenRemoved() throws Exception {
        HomeScreenTest.install("com.google.android.gm", "Gmail");
        ActivityController<Launcher> home = HomeScreenTest.startHome();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ComponentName plugin = installPlugin(5);
        Uri pkg = Uri.fromParts("package", app.getPackageName(), null);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg));
        assertEquals(5, gmailBadge(home.get()));
        MailPlugin.running.send(0);
        assertEquals(0, gmailBadge(home.get()));

        shadowOf(app.getPackageManager()).removeService(plugin);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg));
        ShadowLooper.idleMainLooper();
        assertNull(MailPlugin.running);
        home.pause().stop().destroy();
    }

    /** J20: the base theme loads at start; a theme applied in the gallery redraws the home screen's app icons. */
    @Test
    public void theGallerysThemeRedrawsTheHomeScreensIcons() throws Exception {
        assertTrue(app.themeInitialized);
        ThemeManager themes = app.getIconCache();
        assertEquals("", themes.getIconPack()); // the app's own base theme
        ThemeManagerTest.installBlueTheme(app);
        HomeScreenTest.install("org.example.alpha", "Alpha");
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class, homeIntent).setup();
        HomeScreenTest.settle();
        BindCallback before = HomeScreenTest.icon(home.get().workspace, "Alpha").getIconDrawable();

        home.pause().stop();
        Intent manager = new Intent(app.getPackageName() + ".MANAGER");
        ThemeManagerActivity gallery = Robolectric.buildActivity(ThemeManagerActivity.class, manager).setup().get();
        final AdapterView<?> list = (AdapterView<?>) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> list.getChildCount() == 2);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(ThemeManagerTest.BLUE, themes.getIconPack());
        gallery.finish();
        home.restart().resume();
        HomeScreenTest.settle();

        // Drawn anew (not the stored icon): the blue theme shrinks the icon to half inside its frame.
        BindCallback after = HomeScreenTest.icon(home.get().workspace, "Alpha").getIconDrawable();
        assertTrue(after != before);
        int half = after.getBitmap().getWidth() / 2;
        assertTrue(shadowOf(after.getBitmap()).getDescription().contains("with height=" + half + " and width=" + half));
    }
}
