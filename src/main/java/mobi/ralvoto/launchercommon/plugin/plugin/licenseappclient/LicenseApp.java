/*
 * Runs a license check each time it is started and reports the outcome as a broadcast. onStart
 * takes the package name from the "pkg" extra and the device's ANDROID_ID. It builds a
 * LicenseAppCallback plus the checker objects from these, the salt and the public key, then calls
 * checkLicense. The callback later calls sendLicenseResponse, which broadcasts the LICENSE_RESP
 * action that LicenseAppManager registers for.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import a.a.a.a.a.a_2;
import a.a.a.a.a.i;
import a.a.a.a.a.m;
import a.a.a.a.a.t;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

/**
 * Checks the license for the package passed in the "pkg" extra and
 * broadcasts the result.
 */
public class LicenseApp extends Service {

	// 从Google debug面板中获得以下参数
	// 替换为你的公钥BASE64数据
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// 用于生成内部字符串（伪随机数），对于产生的LVL响应字符串进行混淆的盐（随机字节）
	private static final byte[] SALT = new byte[] { 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private m mChecker;

	// LVL 与SDK验证
	private i mLicenseManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service is driven only by startService.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		// A null intent carries no package, so nothing is checked.
		if(intent == null){
			return;
		}
		
		String pkg = intent.getStringExtra("pkg");
		String deviceID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		mChecker = new LicenseAppCallback(this);
		// Each start replaces both objects, and onDestroy reaches only the latest mLicenseManager.
		mLicenseManager = new i(this, new t(this,
				new a_2(SALT, pkg, deviceID)), BASE64_PUBLIC_KEY);
		
		checkLicense();
	}

	/**
	 * Receivers read the three extras. A field that does not apply is -1, as LicenseAppCallback
	 * passes it.
	 */
	final void sendLicenseResponse(int licenseStatus, int policyReason, int errorCode) {
		
		Log.i("LicenseApp", "sendMessage: "+licenseStatus+";"+policyReason+";"+errorCode);
		Intent i = new Intent();
		i.setAction("mobi.ralvoto.launchercommon.intent.action.launcher2.LICENSE_RESP");
		i.putExtra("licenseStatus", licenseStatus);
		i.putExtra("policyReason", policyReason);
		i.putExtra("errorCode", errorCode);
		sendBroadcast(i);
	}

	/** 检测授权 */
	private void checkLicense() {
		mLicenseManager.a(mChecker);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mLicenseManager!=null){
			mLicenseManager.a();
		}
	}
}
