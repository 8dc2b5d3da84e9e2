/*
 * Base activity for the launcher's screens. It records the latest resumed instance in a static
 * field and re-reads the animation setting on each resume. Every startActivity call runs a hook
 * and optionally applies a custom transition. startGuarded checks a launch against the app-lock
 * content provider and may route it through an unlock screen. When that screen reports success,
 * onActivityResult starts the intent it returns. The next onResume then resets
 * Launcher.resumeState.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

/**
 * launcher公共部分
 *
 */
public class CommonActivity extends MultiLanguageBaseActivity {

	/**
	 * Set to the most recently resumed instance on each onResume.
	 */
	public static CommonActivity instance = null;
	private boolean effectsEnabled = true;
	/**
	 * Set after an unlocked app is started; the following onResume consumes it and clears
	 * Launcher.resumeState.
	 */
	private boolean pendingRestore = false;
	
	@Override
	protected void onResume()	{
		super.onResume();
		if (pendingRestore)	{
			pendingRestore = false;
			Launcher.resumeState = Launcher.resumeStateNone;
		}
		instance = this;
		// Re-read on each resume so a changed animation setting applies to the next launch.
		refreshEffectsSetting();
	}
	
	// 分解实际启动的Intent
	public static String[] resolveComponent(Intent intent)	{
		String[] result = {"", ""};
		ComponentName componentName = intent.getComponent();
		if (componentName != null)	{
			result[0] = componentName.getPackageName();
			result[1] = componentName.getClassName();
		} else if (intent.toUri(0).contains("launchFlags") && intent.toUri(0).contains("sourceBounds")) {
			Intent copy = (Intent)intent.clone();
			// Drops the launchFlags and sourceBounds segments of the intent URI, so the same
			// target gives the same key however and from wherever it was launched.
			String[] parts = copy.toUri(0).split(";");
			StringBuffer uri = new StringBuffer();
			int length = parts.length;
			if (length > 0) {
				for (int i=0;i<length;i++) {
					if (!parts[i].contains("launchFlags") && !parts[i].contains("sourceBounds")) {
						uri.append(parts[i]);
						if (i < length - 1) {
							uri.append(";");
						}
					}
				}
			}
			result[0] = uri.toString();
		} else if ("shortcut.browser.espierhome".equals(intent.getStringExtra("type")) ||
				"shortcut.browser.ralvoto".equals(intent.getStringExtra("type"))) {
			result[0] = intent.getStringExtra("type");
		} else {
			result[0] = intent.toUri(0);
		}
		
		// A launch through the applications provider carries its real target in the data path as
		// applications/<package>/<class>. Any other shape of path blanks both elements.
		if (result[0].equals("com.android.providers.applications") && result[1].equals("com.android.providers.applications.ApplicationLauncher")) {
			Uri data = intent.getData();
			List<String> paths = data.getPathSegments();
			int size = paths.size();
			if (size == 3 && paths.get(0).equals("applications")) {
				result[0] = paths.get(1);
				result[1] = paths.get(2);
			} else {
				result[0] = "";
				result[1] = "";
			}
		}
		
		return result;
	}

	public static final String[] projection = {
		""
	};
	/**
	 * When the applock_switch preference (default true) is on, an intent whose package and class
	 * have a row under AppLockUris.notifyUri is handed to appLockHelper.requestUnlock. The request
	 * code 4 matches the one checked in onActivityResult. A null cursor or an empty result starts
	 * the intent directly.
	 */
	public void startGuarded(Intent intent)	{
		SharedPreferences preferences = getSharedPreferences("home_settings", Activity.MODE_PRIVATE);
		boolean appLockEnabled = preferences.getBoolean("applock_switch", true);

        if (appLockEnabled) {
            String[] components = resolveComponent(intent);
            String[] selectArgs = {components[0], components[1]};
            Cursor c = getContentResolver().query(AppLockUris.notifyUri, projection, "pkgName=? AND className=?", selectArgs, null);
            if (c != null) {
                // The count is read before the cursor is closed.
                final boolean locked = c.getCount() > 0;
                c.close();
                if (locked) {
                    Launcher.resumeState = Launcher.resumeStateExternal;
                    // If no unlock screen is started, the app is launched directly with a scale
                    // transition. The return after this block keeps the intent from being started
                    // a second time below.
                    if (!Launcher.appLockHelper.requestUnlock(this, 4, intent, null, null)) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.scale, R.anim.fade_out_slow);
                    }

                    return;
                }
            }
        }

		startActivity(intent);
	}
	
	protected void onBeforeStartActivity(Intent intent)	{
		// to be override
	}
	
	@Override
	public void startActivity(Intent intent)	{
		// The hook runs before the launch so subclasses can act on the intent first.
		onBeforeStartActivity(intent);
		super.startActivity(intent);
		// overridePendingTransition has to follow startActivity directly to apply to this launch.
		if (isEffectsEnabled()) {
			overridePendingTransition(R.anim.app_fade_in_fast, R.anim.zoomout);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (4 == requestCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				{
					// The unlock screen returns the original intent under "appIntent". It is
					// started through this class's startActivity, which does not check the lock
					// again.
					Intent appIntent = (Intent) data.getParcelableExtra("appIntent");
					startActivity(appIntent);
					pendingRestore = true;
				}
				break;
			default:
                pendingRestore = false;
				break;
			}
		}
	}
	
	private void refreshEffectsSetting()	{
		SettingsHelper settingsHelper = SettingsHelper.getInstance(this);
		effectsEnabled = settingsHelper.getPreferences().getBoolean("effects_ani_switch", true);
	}

	public boolean isEffectsEnabled() {
		return effectsEnabled;
	}
}
