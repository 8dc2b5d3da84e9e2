package mobi.ralvoto.launchercommon.plugin;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the plugins' replies. A plugin stamps its package in "plugin.package"; the reply goes on
 * with the action that package was bound under. A messenger on it is what bindPlugin hands a plugin.
 */
public class ResponseHandler extends Handler {
	final PluginResponseHandler handler;

	public ResponseHandler(PluginResponseHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		PluginInfo pi = (PluginInfo) PluginManager.plugins.get(msg.getData().getString("plugin.package"));
		handler.handlePluginMessage(pi.action, msg.what, msg);
	}
}
