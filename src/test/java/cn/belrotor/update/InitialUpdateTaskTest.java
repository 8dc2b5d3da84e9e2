package cn.belrotor.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.launcher2.DeviceInfo;
import cn.belrotor.launcher2.util.PreferenceStore;
import cn.belrotor.launcher2.util.WeakReferenceHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubs.server.StubServer;

/**
 * J25: the first-run updates as LauncherApplication.startInitialUpdates starts them, with the
 * application's handler; its callback here records what ApplicationHandlerCallback is told.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialUpdateTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> told = new ArrayList<String>();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field instance = PreferenceStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void runUpdates() {
        Handler handler = new WeakReferenceHandler(app, new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                told.add(msg.what + " " + msg.obj + " " + msg.arg1);
                return true;
            }
        });
        String eventLabel = "el-" + DeviceInfo.getIdentifier(app);
        new InitialUpdateTask(app, handler, "data", eventLabel).execute();
        new InitialUpdateTask(app, handler, "shortcut", eventLabel).execute();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void updatesReachTheServerAndStoreTheirFlags() {
        runUpdates();
        assertEquals(2, server.requests.size());
        assertEquals("POST 3g.launcher.example /index.php/tools/update.php", server.requests.get(0));
        assertTrue(PreferenceStore.getInstance(app).getBoolean("UAInitialUpdated", false));
        assertTrue(PreferenceStore.getInstance(app).getBoolean("IMHInitialUpdated", false));
        assertEquals(List.of("1 data 1", "1 shortcut 1"), told);
    }

    @Test
    public void failedUpdatesStoreNoFlagButStillTellTheHandler() {
        server.stop();
        runUpdates();
        assertFalse(PreferenceStore.getInstance(app).getBoolean("UAInitialUpdated", false));
        assertFalse(PreferenceStore.getInstance(app).getBoolean("IMHInitialUpdated", false));
        assertEquals(List.of("1 data 0", "1 shortcut 0"), told);
    }
}
