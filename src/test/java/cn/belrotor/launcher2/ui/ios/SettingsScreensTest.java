/*
 * Checks the shortcut, widget, browser shortcut, about and home-app screens, each driven by the
 * index of a list among the window's lists and the index of a row within it. Settings are read
 * through the application-wide SettingsHelper preferences. Where a screen's setting affects the
 * home screen, a Launcher is started and sent package-added and install-shortcut broadcasts, and
 * the labels it then shows are checked. Because the preferences and the widget layer mode outlive
 * a test, tearDown clears the one and resets the other to 3, after stopping any home screen a test
 * started.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.AppPresenter;
import cn.belrotor.launcher2.ClearPreferredLauncher;
import cn.belrotor.launcher2.HomeScreenTest;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.WidgetsAndShortcutsTest;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.lifecycle.AppLifeCycleManager;
import mobi.ralvoto.lifecycle.common.AppPrefs;
import mobi.ralvoto.lifecycle.common.RequestParams;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import stubs.server.StubServer;

/**
 * J17 to J19: the shortcut, widget, browser shortcut, about and other screens as a user goes through
 * them, then the home screen that follows their settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class SettingsScreensTest {
    /**
     * Null unless a test called startHome, which is why tearDown checks it.
     */
    private ActivityController<Launcher> home;

    static ListView list(Activity screen, int index) {
        // Idles the main looper first so the lists have laid out their rows; index counts the
        // lists in the order HomeScreenTest.lists returns them.
        shadowOf(Looper.getMainLooper()).idle();
        return HomeScreenTest.lists(screen.getWindow().getDecorView(), new ArrayList<ListView>()).get(index);
    }

    static void tap(ListView list, int row) {
        // The row is a child index, which equals the adapter position only while the list is not
        // scrolled.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    static SharedPreferences prefs() {
        return SettingsHelper.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
    }

    static CompoundButton toggle(ListView list) {
        // Every list these tests toggle keeps its switch in the first row.
        return (CompoundButton) list.getChildAt(0).findViewById(R.id.toggle);
    }

    /** The home screen as Android starts it, stopped after the test. */
    Launcher startHome() {
        home = HomeScreenTest.startHome();
        return home.get();
    }

    @After
    public void tearDown() throws Exception {
        if (home != null) {
            HomeScreenTest.stopHome(home);
        }
        // the settings live in a static helper that outlives the test, the page mode in a static
        prefs().edit().clear().commit();
        Launcher.widgetLayerMode = 3;
    }

    static void broadcast(Launcher launcher, Intent intent) {
        launcher.sendBroadcast(intent);
        // settle lets the receivers handle the broadcast before the test reads the home screen.
        HomeScreenTest.settle();
    }

    static Intent newApp(String label) throws Exception {
        // For example "Foxtrot" is installed as org.example.foxtrot and announced with a package:
        // URI for that name.
        String pkg = "org.example." + label.toLowerCase();
        HomeScreenTest.install(pkg, label);
        return new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null));
    }

    static Intent shortcut(String name, String url) {
        // The legacy install-shortcut action, carrying the shortcut name and a VIEW intent for the
        // URL.
        return new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, name).putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Test
    public void shortcutSwitchesAreStoredShownAndFollowedByTheHomeScreen() throws Exception {
        prefs().edit().putInt("widget_layer_mode", 1).commit();
        ActivityController<ShortcutSettingsActivity> controller =
                Robolectric.buildActivity(ShortcutSettingsActivity.class).setup();
        ShortcutSettingsActivity screen = controller.get();
        // Lists 1 and 2 hold the enable and repeat switches; list 0 holds a switch read again
        // further on.
        ListView enable = list(screen, 1);
        ListView repeat = list(screen, 2);
        assertEquals(View.VISIBLE, ((View) repeat.getParent()).getVisibility());

        // Repeat is turned off first while it is still visible, because turning enable off hides
        // the repeat list's parent.
        toggle(repeat).performClick();
        toggle(enable).performClick();
        assertFalse(prefs().getBoolean("shortcut_enable", true));
        assertFalse(prefs().getBoolean("shortcut_enable_repeat", true));
        assertEquals(View.GONE, ((View) repeat.getParent()).getVisibility());

        tap(list(screen, 3), 1);
        // The stored position is read only after pause, when the screen leaves the foreground.
        controller.pause();
        assertEquals(1, prefs().getInt("shortcut_position", 0));

        // Opened again, the screen shows what is stored.
        screen = Robolectric.buildActivity(ShortcutSettingsActivity.class).setup().get();
        assertTrue(toggle(list(screen, 0)).isChecked());
        assertFalse(toggle(list(screen, 1)).isChecked());
        assertEquals(View.GONE, ((View) list(screen, 2).getParent()).getVisibility());

        // Back home: a new app gets no icon, not even after a restart; the same shortcut comes once.
        Launcher launcher = startHome();
        broadcast(launcher, newApp("Foxtrot"));
        broadcast(launcher, shortcut("News", "http://news.example/"));
        // The same shortcut is sent twice, and with repeats off only one icon may appear.
        broadcast(launcher, shortcut("News", "http://news.example/"));
        List<String> labels = HomeScreenTest.labels(launcher.getWindow().getDecorView());
        assertFalse(labels.contains("Foxtrot"));
        // The labels are the failure message, so a failure shows what the home screen held.
        assertEquals(labels.toString(), 1, Collections.frequency(labels, "News"));
        HomeScreenTest.stopHome(home);
        // Starting the home screen again shows that the new app was not held back to be added
        // later.
        launcher = startHome();
        assertFalse(HomeScreenTest.labels(launcher.getWindow().getDecorView()).contains("Foxtrot"));
    }

    @Test
    public void widgetModeAndEffectAreStoredAndTheLauncherRestarts() throws Exception {
        ActivityController<WidgetSettings> controller = Robolectric.buildActivity(WidgetSettings.class).setup();
        WidgetSettings screen = controller.get();
        ListView modes = list(screen, 0);
        ListView effect = list(screen, 1);
        // The effect list stays hidden until a mode row is tapped.
        assertEquals(View.GONE, ((View) effect.getParent()).getVisibility());
        tap(modes, 0);
        assertEquals(View.VISIBLE, ((View) effect.getParent()).getVisibility());

        tap(effect, 0);
        // Tapping the effect row starts WidgetEffectSettings for a result; the same pause, deliver
        // and resume order as on a device follows.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        controller.pause();
        WidgetEffectSettings effects = Robolectric.buildActivity(WidgetEffectSettings.class, started.intent).setup().get();
        tap(list(effects, 0), 1);
        shadowOf(screen).receiveResult(started.intent, shadowOf(effects).getResultCode(), shadowOf(effects).getResultIntent());
        controller.resume();
        assertEquals(1, prefs().getInt("widget_effect_position", 0));
        // Idling lets the list bind again, so the summary reflects the effect chosen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.widget_settings_effect_cube),
                ((TextView) effect.getChildAt(0).findViewById(R.id.summary)).getText().toString());

        screen.getRightButton().performClick();
        // The default of 3 shows that tapping the first mode row stored mode 1.
        assertEquals(1, prefs().getInt("widget_layer_mode", 3));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.belrotor.launcher2.Launcher", restart.getComponent().getClassName());
        // Done restarts the launcher and closes the settings screen.
        assertTrue(screen.isFinishing());

        // The restarted home screen: a picked widget gets a page of its own, a widget page; new
        // shortcuts go there (shortcut_position 0), a new app's icon does not.
        Launcher launcher = startHome();
        WidgetsAndShortcutsTest.pickWidget(launcher);
        broadcast(launcher, shortcut("News", "http://news.example/"));
        broadcast(launcher, newApp("Foxtrot"));
        // The widget's host view sits directly on its page, so its parent is the page whose labels
        // are checked.
        View widgetPage = (View) IconDesignerTest.find(launcher.getWindow().getDecorView(),
                AppWidgetHostView.class).getParent();
        assertEquals(List.of("News"), HomeScreenTest.labels(widgetPage));
        assertTrue(HomeScreenTest.labels(launcher.getWindow().getDecorView()).contains("Foxtrot"));
    }

    @Test
    public void browserShortcutDoneCloses() {
        SettingsBrowserShortcutActivity screen = Robolectric.buildActivity(SettingsBrowserShortcutActivity.class).setup().get();
        assertEquals(screen.getString(R.string.settings_browser_shortcut),
                ((TextView) screen.findViewById(R.id.settings_title)).getText().toString());
        screen.getRightButton().performClick();
        // Done on this screen closes it without starting anything that is checked here.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutListShowsTheVersionChecksForUpdatesAndOpensShareFeedbackAndMoreApps() throws Exception {
        AboutUsActivity screen = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ListView about = list(screen, 0);
        tap(about, 0);
        assertTrue(IosLikeDialogBuilder.getDialog().isShowing());
        // The first row opens a dialog whose message is the app version.
        assertEquals(RequestParams.getAppVersion(screen),
                ((TextView) IosLikeDialogBuilder.getDialog().findViewById(R.id.dialog_message)).getText().toString());

        // The update check reaches the stand-in server; its answer (200) is handled as the life
        // cycle handles it: the checker starts and records the run.
        StubServer server = HomeScreenTest.serveAsProxy();
        try {
            // Clearing the static instance makes the update check build a new manager for this
            // test.
            HomeScreenTest.set(AppLifeCycleManager.class, "instance", null); // one of this test's app
            // A last run time of zero shows the check has not yet run for this app.
            assertEquals(0, AppPrefs.getLastRunDate(screen).getTime());
            tap(about, 1);
            // A no-op task put on AsyncTask's serial executor finishes only after the tasks queued
            // before it, so get() waits for the check's background work; idling then runs its
            // main-thread callbacks.
            FutureTask<Void> done = new FutureTask<Void>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one request is expected: a POST to the update path.
            assertEquals(List.of("POST 3g.appstore.example /index.php/tools/imh.php"), server.requests);
            assertTrue(AppPrefs.getLastRunDate(screen).getTime() > 0);
        } finally {
            HomeScreenTest.stopServing(server);
        }

        tap(about, 2);
        // The share row wraps a SEND intent in a chooser.
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        tap(about, 3);
        // The feedback row's chooser wraps an intent whose data is a mailto: address from
        // resources.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + screen.getString(R.string.about_feedback_address), mail.getDataString());
        // Row 5 is the more-apps row; row 4 is not tapped here.
        tap(about, 5);
        Intent more = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The more-apps URL carries the package name, app version and language as query
        // parameters, in that order.
        assertTrue(more.getDataString(), more.getDataString().endsWith("more_apps.php?pkg=" + screen.getPackageName()
                + "&ver=" + RequestParams.getAppVersion(screen) + "&lang=" + RequestParams.getLanguage()));
    }

    @Test
    public void presenterOpensByItsActionAndTheHomeAppsAreListed() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app.getPackageName() + ".AppPresenter.START");
        // Resolving the action through the package manager checks that the manifest maps it to
        // AppPresenter before the activity is built.
        android.content.pm.ResolveInfo presenter = app.getPackageManager().resolveActivity(start, 0);
        assertEquals(AppPresenter.class.getName(), presenter.activityInfo.name);
        Robolectric.buildActivity(AppPresenter.class, start).setup();

        android.content.pm.ActivityInfo other = new android.content.pm.ActivityInfo();
        other.packageName = "org.example.home";
        other.name = "org.example.home.Home";
        other.nonLocalizedLabel = "Other home";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(other);
        // A MAIN filter with the HOME and DEFAULT categories is what makes the extra activity
        // count as a home app.
        android.content.IntentFilter home = new android.content.IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(other.packageName, other.name), home);

        ClearPreferredLauncher screen = Robolectric.buildActivity(ClearPreferredLauncher.class).setup().get();
        ListView homes = list(screen, 0);
        List<String> packages = new ArrayList<String>();
        // Only rows already laid out are read, so both home apps must fit on the screen.
        for (int i = 0; i < homes.getChildCount(); i++) {
            packages.add(((TextView) homes.getChildAt(i).findViewById(R.id.launcher_pkgname)).getText().toString());
        }
        assertTrue(packages.toString(), packages.contains(app.getPackageName()) && packages.contains("org.example.home"));
    }
}
