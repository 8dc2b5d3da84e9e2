/*
 * Activity that only shows the app_presenter layout and adds no other behavior.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.os.Bundle;

import mobi.ralvoto.launcher7pro.R;

public class AppPresenter extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.app_presenter);
	}

	
}
