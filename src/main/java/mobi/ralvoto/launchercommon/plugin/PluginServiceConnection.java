/*
 * Keeps each plugin's connection state on its entry in PluginManager's shared plugins map, found
 * by the package of the connected component.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** Keeps the plugin's messenger on its PluginInfo while the plugin service is connected. */
class PluginServiceConnection implements ServiceConnection {

	PluginServiceConnection(PluginManager manager, int bindFlag) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Needs an entry for this package already in the map.
		PluginInfo pi = (PluginInfo) PluginManager.plugins.get(name.getPackageName());
		pi.pluginMessenger = new Messenger(service);
		// Once connected, the bind is no longer under way, so bound goes back to false.
		pi.connected = true;
		pi.bound = false;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		PluginInfo pi = (PluginInfo) PluginManager.plugins.get(name.getPackageName());
		// The bound flag is left as it is here.
		pi.pluginMessenger = null;
		pi.connected = false;
	}
}
