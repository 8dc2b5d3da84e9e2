/*
 * Plugin response handler installed by LicenseAppManager that only logs the what code of each
 * plugin reply, leaving reason and msg unread.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.os.Message;
import android.util.Log;

import mobi.ralvoto.launchercommon.plugin.PluginResponseHandler;

class LicenseResponseListener implements PluginResponseHandler {

	final LicenseAppManager manager;

	LicenseResponseListener(LicenseAppManager manager) {
		this.manager = manager;
	}
	
	@Override
	public void handlePluginMessage(String reason, int what, Message msg) {
		Log.i("LicenseAppClient","resp: "+what);
	}
}
