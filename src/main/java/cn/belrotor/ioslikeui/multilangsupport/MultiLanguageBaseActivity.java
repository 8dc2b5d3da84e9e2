package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * Base of the app's activities: loads the language package of the device's locale when one is
 * installed, and takes its texts in place of the app's own.
 */
public class MultiLanguageBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanguageManager manager = LanguageManager.getInstance();
		manager.loadLanguagePackage(super.getResources().getConfiguration().locale, getPackageManager(), super.getResources());
		if (manager.getInflaterFactory() != null) {
			getLayoutInflater().setFactory(manager.getInflaterFactory());
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public Resources getResources() {
		Resources res = LanguageManager.getInstance().getLanguageResources();
		return res != null ? res : super.getResources();
	}
}
