/*
 * Handles the restore button: it sets a true restore-default extra on the designer activity's host
 * intent, then has the activity finish with its result so the caller receives the flag.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

class IconDesignerRestoreListener implements View.OnClickListener {
	final IosLikeIconDesignerActivity activity;
	
	IconDesignerRestoreListener(IosLikeIconDesignerActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hostIntent.putExtra("icon_designer_restore_default_key", true);
		activity.finishWithResult();
	}
}
