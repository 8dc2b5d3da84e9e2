/*
 * Lets the user pick a pattern or password lock, or clear both. Choosing a mode stores it in
 * lockMode and, if storage is available, asks the shared lock helper to start setup with request
 * code 81; otherwise a toast prepared in onCreateSettings is shown. A result for 81 with RESULT_OK
 * toasts the mode the helper now reports and finishes with RESULT_OK. A result for 80 restarts
 * setup with the current lockMode.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.util.AppLockManager;
import cn.belrotor.launcher2.util.LockHelper;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class SettingLockActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set to 0 or 1 by onItemClick and passed to startSetLock; the result handler shows the
	 * pattern message only when the helper reports mode 0.
	 */
	private int lockMode = 0; /* Pattern */
	private LockHelper lockHelper = null;
	private Toast toast;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (80 == requestCode	&& Activity.RESULT_OK == resultCode) {
			this.startLockSetup();
		}else if (81 == requestCode	&& Activity.RESULT_OK == resultCode){
			if (lockHelper.getLockMode() == 0) {
				Toast.makeText(SettingLockActivity.this, R.string.lockmode_pattern,Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SettingLockActivity.this, R.string.lockmode_password,Toast.LENGTH_SHORT).show();
			}
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	@Override
	protected void onCreateSettings() {
		this.setTitle(R.string.settings_lock);
		// Uses the helper held statically by Launcher, which must already be set for any later
		// call here to work.
		lockHelper = Launcher.appLockHelper;
		List items = SettingsArrayParser.getInstance(this, R.array.settings_begin, R.array.settings_end).parseItems(R.array.hide_app_password);

		toast = Toast.makeText(this, R.string.applock_sd_error, Toast.LENGTH_SHORT);

		IosLikeListContainer list = new IosLikeListContainer(this);
		list.setItems(items);
		this.addView(list);
		ListView lv = list.getListView();
		if (lv != null) {
			lv.setOnItemClickListener(this);
		}
	}
	
	
	private void startLockSetup(){
        if (AppLockManager.isStorageAvailable()) {
        	lockHelper.startSetLock(SettingLockActivity.this, 81, lockMode);
        }else {
            toast.show();
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the parsed item array: the first two choose a mode, and the third
		// resets both modes 0 and 1, then closes with RESULT_OK.
		switch (position) {
		case 0:{
			this.lockMode = 0;
			startLockSetup();
			}
			break;
		case 1:{
			this.lockMode = 1;
			startLockSetup();
			}
			break;
		case 2:{
			lockHelper.resetLock(0);
			lockHelper.resetLock(1);
			this.setResult(Activity.RESULT_OK);
			this.finish();
			}
			break;
		default:
			break;
		}
	}
}
