package mobi.ralvoto.launchercommon.plugin;

import android.os.Message;

/** Receives the messages that bound plugins send back, with the action the plugin was bound under. */
public interface PluginResponseHandler {
	public void handlePluginMessage(String pluginId, int messageType, Message msg);
}
