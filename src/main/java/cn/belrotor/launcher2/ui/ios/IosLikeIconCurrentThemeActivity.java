/*
 * Shows the icons of the current theme in a grid. ThemeManager fills currentIcons in place, then a
 * grid from ios_icon_background gets an adapter and click listener built around this activity;
 * RESULT_CANCELED with the launching intent is set last as the default result.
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

public class IosLikeIconCurrentThemeActivity extends AbsSettingsActivity{
	ThemeManager iconManager;	
	Intent intent;
	ArrayList currentIcons=new ArrayList();
	
	@Override
	public void initViews() {
		setTitle(R.string.icon_design_original_icon_current);

		intent = getIntent();

		iconManager = ThemeManager.getInstance(this);

		// Loads before the adapter and listener are made from this activity.
		iconManager.loadCurrentThemeIcons(currentIcons);

		GridView view = (GridView) LayoutInflater.from(this).inflate(
				R.layout.ios_icon_background, null);

		CurrentThemeIconAdapter adapter = new CurrentThemeIconAdapter(this,
				this);

		view.setAdapter(adapter);

		CurrentThemeIconClickListener listener = new CurrentThemeIconClickListener(
				this);

		view.setOnItemClickListener(listener);

		addLinearView(view);

		setResult(Activity.RESULT_CANCELED, intent);
	}

}
