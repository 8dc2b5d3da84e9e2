/*
 * Receives each license result's status, policy reason and error code together with a context.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.content.Context;

public interface LicenseStatusListener {
	public void onLicenseStatus(Context context, int licenseStatus, int policyReason, int errorCode);
}
