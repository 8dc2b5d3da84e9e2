/*
 * Receives plugin replies and acts only on message type 4097. The unread-message plugin updates
 * the launcher's mail count, and any other plugin sets the screen locker page flag in the plugin
 * preferences.
 */
package cn.belrotor.launcher2;

import android.os.Bundle;
import android.os.Message;

import mobi.ralvoto.launchercommon.plugin.PluginResponseHandler;

// Handles plugin messages: unread counts and the screen locker page switch.
class PluginMessageHandler implements PluginResponseHandler {

    final Launcher launcher;

    PluginMessageHandler(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void handlePluginMessage(String pluginId, int messageType, Message msg) {
        switch (messageType) {
            case 4097:
                Bundle data = msg.getData();
                // A reply without a plugin id is ignored.
                if (pluginId != null) {
                    int unreadCount;
                    if (pluginId.equals("mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG")) {
                        try {
                            // getInt returns 0 when the key is missing; the catch only covers a
                            // null data bundle.
                            unreadCount = data.getInt("UnreadCount");
                            this.launcher.setGmailCount(unreadCount);
                        } catch (NullPointerException ignored) {
                        }
                    } else {
                        boolean pageEnabled;
                        try {
                            // Any plugin other than the unread-message plugin supplies a boolean
                            // under the same "UnreadCount" key. That value is stored as the screen
                            // locker page switch, so a missing key gives false.
                            pageEnabled = data.getBoolean("UnreadCount");
                            this.launcher.pluginPrefs.setBoolean("plugin_page_enable_mobi.ralvoto.launcher.plugin.screenlocker", pageEnabled);
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
        }
    }
}
