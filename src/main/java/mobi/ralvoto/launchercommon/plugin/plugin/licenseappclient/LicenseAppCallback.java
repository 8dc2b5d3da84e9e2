/*
 * Maps the three m callbacks to broadcast status codes: a sends 0, b sends 1 and c sends 2, with
 * the unused field set to -1.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import a.a.a.a.a.m;

/** vending licence callback  就是一个回调函数*/
class LicenseAppCallback implements m {
	final LicenseApp licenseApp;

	LicenseAppCallback(LicenseApp licenseApp) {
		this.licenseApp = licenseApp;
	}

	//验证通过
	@Override
	public void a(int reason) {
		licenseApp.sendLicenseResponse(0, reason, -1);
		System.out.println("STATUS_ALLOWED--->0");
	}

	//验证不通过
	@Override
	public void b(int reason) {
		licenseApp.sendLicenseResponse(1, reason, -1);
	}

	//发生错误
	@Override
	public void c(int errorReason) {
		licenseApp.sendLicenseResponse(2, -1, errorReason);
	}

}
