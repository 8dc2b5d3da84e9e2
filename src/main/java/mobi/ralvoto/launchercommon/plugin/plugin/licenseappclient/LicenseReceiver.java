package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the licence result that LicenseApp broadcasts on to the manager's listeners. A package
 * broadcast carries no result, so it arrives as status -1, which listeners only refresh on.
 */
class LicenseReceiver extends BroadcastReceiver {
	final LicenseAppManager manager;

	LicenseReceiver(LicenseAppManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager.notifyListeners(intent.getIntExtra("licenseStatus", -1),
				intent.getIntExtra("policyReason", -1), intent.getIntExtra("errorCode", -1));
	}
}
