package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.content.Context;

/** LicenseStatusListener under the name its implementers use: the status arrives as onLicenseResult. */
public interface LicenseResultListener extends LicenseStatusListener {
	public void onLicenseResult(Context context, int licenseStatus, int policyReason, int errorCode);

	@Override
	default void onLicenseStatus(Context context, int licenseStatus, int policyReason, int errorCode) {
		onLicenseResult(context, licenseStatus, policyReason, errorCode);
	}
}
