package mobi.ralvoto.launchercommon.plugin;

import android.content.ServiceConnection;
import android.os.Messenger;

/** What PluginManager knows of one installed plugin, keyed by its package. */
class PluginInfo {
	final String packageName;
	final int priority;
	/** The action the plugin was bound under. */
	String action;
	/** Where the plugin sends its replies. */
	Messenger client;
	/** Where commands to the plugin go, once connected. */
	Messenger pluginMessenger;
	ServiceConnection connection;
	boolean persistent;
	/** A bind is under way. */
	boolean bound;
	boolean connected;

	PluginInfo(PluginManager manager, String packageName, int priority) {
		this.packageName = packageName;
		this.priority = priority;
	}
}
