package mobi.ralvoto.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.ralvoto.launcher7pro.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.server.StubServer;

/**
 * J24: the life-cycle manager as the delayed init starts it, its alarm, version check and dialogs.
 * Its package is instrumented so that its clock is Robolectric's, which the test moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "mobi.ralvoto.lifecycle")
public class AppLifeCycleManagerTest {
    private static final String CHECK = "POST 3g.appstore.example /index.php/tools/imh.php";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field instance = AppLifeCycleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** What LauncherApplication.initRalvoto does. */
    private AppLifeCycleManager initRalvoto() {
        AppLifeCycleManager manager = AppLifeCycleManager.getInstance(app);
        manager.addForegroundListener(new LifecycleListener() {
            public void onRegistered() { events.add("registered"); }
            public void onForeground() { events.add("foreground"); }
        });
        return manager;
    }

    /** When the next check runs; the instrumented code's clock is SystemClock.uptimeMillis(). */
    private long nextAlarm() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
    }

    private Dialog click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.lifecycle_message)).getText().toString();
    }

    @Test
    public void alarmRunsTheVersionCheckAndTheAnswerSchedulesTheNextDay() {
        initRalvoto();
        ShadowLooper.idleMainLooper();
        assertEquals("[registered]", events.toString());
        // The first check runs 5-10 minutes after the scheduled time.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals(List.of(CHECK), server.requests);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(nextAlarm() > SystemClock.uptimeMillis() + TimeUnit.HOURS.toMillis(23));
    }

    @Test
    public void failedConnectionShowsTheRetryDialog() throws Exception {
        int port = server.port();
        server.stop();
        initRalvoto();
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals(app.getString(R.string.lifecycle_free_message), message(ShadowDialog.getLatestDialog()));
        // The server is back: "check again" reaches it and the next check goes to the next day.
        server = StubServer.start(port);
        Dialog dialog = click(R.id.lifecycle_second);
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertEquals(List.of(CHECK), server.requests);
        assertTrue(nextAlarm() > SystemClock.uptimeMillis() + TimeUnit.HOURS.toMillis(23));
    }

    @Test
    public void pastTheDeadlineAnUnregisteredCopyGetsTheOptionDialog() {
        AppLifeCycleManager manager = initRalvoto();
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
}
