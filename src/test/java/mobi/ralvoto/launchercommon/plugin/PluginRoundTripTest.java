/*
 * Runs a plugin round trip inside Robolectric. CounterPlugin is registered as a service with the
 * plugin intent filter, a fresh PluginManager binds it for the unread action, and each command's
 * what value reaches the plugin's handleMessage. The plugin's 4097 reply comes back through the
 * response handler set on the manager, and after unbinding the manager refuses further commands.
 */
package mobi.ralvoto.launchercommon.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** J23: a plugin service is found, bound, sent commands, and its reply reaches the response handler. */
@RunWith(RobolectricTestRunner.class)
public class PluginRoundTripTest {
    static final String UNREAD = "mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG";

    /** A plugin that answers command n with message 4097 carrying the count 2n. */
    public static class CounterPlugin extends LauncherPlugin {
        /**
         * Static so the test can read what the service received without a reference to the
         * instance Robolectric creates.
         */
        static final List<Integer> commands = new ArrayList<Integer>();

        @Override
        protected void startPlugin() {
        }

        @Override
        protected void handleMessage(Message msg) {
            commands.add(msg.what);
            Bundle data = new Bundle();
            // Command 21 thus answers with 42.
            data.putInt("UnreadCount", msg.what * 2);
            sendMessageWithData(4097, data);
        }
    }

    @Test
    public void aPluginIsFoundBoundCommandedAndAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, CounterPlugin.class);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(name);
        IntentFilter filter = new IntentFilter("mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN");
        filter.addAction(UNREAD);
        filter.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
        // The service is found through this filter: the plugin action, the unread action and the
        // plugin category.
        packages.addIntentFilterForService(name, filter);

        // Releasing first drops any instance kept from earlier, so getInstance builds a new one.
        PluginManager.release(app);
        PluginManager manager = PluginManager.getInstance(app);
        final List<String> replies = new ArrayList<String>();
        manager.setResponseHandler(new PluginResponseHandler() {
            @Override
            public void handlePluginMessage(String pluginId, int what, Message msg) {
                replies.add(pluginId + " " + what + " " + msg.getData().getInt("UnreadCount"));
            }
        });
        assertFalse(manager.controlPlugin(UNREAD, 1)); // not bound yet

        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates and binds the service
        try {
            manager.bindPluginWithHandler(UNREAD, false, 0, "counter");
            ShadowLooper.idleMainLooper();
        } finally {
            // Cleared in finally so later tests bind with Robolectric's default behaviour even if
            // binding throws.
            System.clearProperty("robolectric.bindRealServices");
        }

        assertTrue(manager.controlPlugin(UNREAD, 21));
        ShadowLooper.idleMainLooper();
        // The handler receives, as the plugin id, the unread action the plugin was bound under.
        assertEquals("[" + UNREAD + " 4097 42]", replies.toString());

        // unbindPlugin also delivers its command, 5, before the binding goes, so the plugin
        // records it after 21.
        assertTrue(manager.unbindPlugin(UNREAD, 5));
        ShadowLooper.idleMainLooper();
        assertEquals("[21, 5]", CounterPlugin.commands.toString());
        assertFalse(manager.controlPlugin(UNREAD, 1));
    }
}
