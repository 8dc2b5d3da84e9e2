/*
 * Password screen for the app lock. It shows the applock_verify layout, takes the lock manager
 * from the launcher's shared lock helper, and passes this activity to the listener classes behind
 * the OK and cancel buttons. A single Toast is created up front for reuse and cancelled in onStop,
 * so it doesn't outlive the screen. Touches that reach the activity itself hide the soft keyboard.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;
import cn.belrotor.launcher2.util.AppLockManager;

import mobi.ralvoto.launcher7pro.R;

public class ApplockVerifyBox extends MultiLanguageBaseActivity{
	EditText passwordField;
	AppLockManager lockManager = null;
	Toast toast = null; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_verify);
		
		Button okButton = (Button) findViewById(R.id.app_unlock);
		passwordField = (EditText) findViewById(R.id.unlock_password);
		// The launcher's lock helper holds the lock this box checks or sets.
		lockManager = Launcher.appLockHelper.getAppLockManager();
		toast = Toast.makeText(this, "toast", Toast.LENGTH_SHORT);
		okButton.setOnClickListener(new UnlockClickListener(this));
		Button cancelButton = (Button) findViewById(R.id.app_cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		if(toast!=null){
			toast.cancel();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0); 
		// Returning false reports the event as unhandled, so the touch is only used to dismiss the
		// keyboard.
		return false; 
	}
}
