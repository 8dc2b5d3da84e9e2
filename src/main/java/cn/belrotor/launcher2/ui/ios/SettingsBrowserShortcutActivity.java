/*
 * Shows a titled settings screen whose only control is a right-hand button, labelled with the done
 * string and handled by a DoneClickListener bound to this activity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.res.Resources;

import cn.belrotor.ioslikeui.AbsSettingsActivity;

import mobi.ralvoto.launcher7pro.R;

public class SettingsBrowserShortcutActivity extends AbsSettingsActivity{

	private Resources resources;
	@Override
	protected void onCreateSettings() {
		this.setTitle(R.string.settings_browser_shortcut);
		resources = getResources();
		String labelSave = resources.getString(R.string.icon_design_done);
		setRightButton(true, labelSave, new DoneClickListener(this));
	}
}
