/*
 * Lists icon backgrounds from ThemeManager in a grid. initViews loads them into the backgrounds
 * list, inflates the shared ios_icon_background grid, attaches an adapter and click listener built
 * around this activity, and sets RESULT_CANCELED with the launching intent as the default outcome.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.iconloader.ThemeManager;

import java.util.ArrayList;

import mobi.ralvoto.launcher7pro.R;

public class IosLikeIconBackgroundActivity extends AbsSettingsActivity {
	ThemeManager iconManager;	
	Intent intent;	
	ArrayList backgrounds = new ArrayList();

	@Override
	public void initViews() {
		
		setTitle(R.string.icon_design_background);

		intent = getIntent();

		iconManager = ThemeManager.getInstance(this);

		// Fills the list in place before the adapter is built.
		iconManager.loadBackgrounds(backgrounds);

		GridView view = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);

		BackgroundIconAdapter adapter = new BackgroundIconAdapter(this, this);

		view.setAdapter(adapter);

		BackgroundIconClickListener listener = new BackgroundIconClickListener(
				this);

		view.setOnItemClickListener(listener);

		addLinearView(view);

		setResult(Activity.RESULT_CANCELED, intent);
	}
	
}
