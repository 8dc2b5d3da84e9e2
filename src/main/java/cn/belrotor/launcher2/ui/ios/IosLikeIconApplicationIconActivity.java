/*
 * Fills the app list and shared fields, then hosts a GridView whose adapter and click listener are
 * built from this activity, so they can read apps, packageManager and config. The grid comes from
 * the shared ios_icon_background layout. The result starts as RESULT_CANCELED, so leaving without
 * a choice reports cancellation.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.launcher2.ComponentResolver;
import cn.belrotor.launcher2.LauncherConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

/**
 * Shows the apps from ComponentResolver.getComponents in a grid for choosing an application icon.
 */
public class IosLikeIconApplicationIconActivity extends AbsSettingsActivity {
	PackageManager packageManager;	
	Intent intent;	
	LauncherConfig config;
	/**
	 * Empty until initViews replaces it with the resolved components.
	 */
	List apps = new ArrayList();

	@Override
	public void initViews() {

		packageManager = getPackageManager();
		config = LauncherConfig.getInstance(this);

		setResult(Activity.RESULT_CANCELED, intent);
		setTitle(R.string.icon_design_original_application_icon);

		intent = getIntent();
		
		// Must run before the adapter is created from this activity.
		apps = ComponentResolver.getComponents(this);

		GridView view = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);

		ApplicationIconAdapter adapter = new ApplicationIconAdapter(this,
				this);

		view.setAdapter(adapter);

		ApplicationIconClickListener listener = new ApplicationIconClickListener(
				this);

		view.setOnItemClickListener(listener);

		addLinearView(view);

	}

}
