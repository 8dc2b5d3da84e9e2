package mobi.ralvoto.launchercommon.plugin;

import android.os.Handler;
import android.os.Message;

/** Hands the messages that the launcher sends a plugin service on to the plugin. */
class PluginHandler extends Handler {
	final LauncherPlugin plugin;

	PluginHandler(LauncherPlugin plugin) {
		super();
		this.plugin = plugin;
	}

	@Override
	public void handleMessage(Message msg) {
		plugin.handleMessage(msg);
	}
}
