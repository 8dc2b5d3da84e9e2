package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** The designer's restore button asks whether to restore the defaults. */
class IconDesignerRestoreButtonListener implements View.OnClickListener {
    private final IosLikeIconDesignerActivity activity;

    IconDesignerRestoreButtonListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRestoreDefaultsDialog();
    }
}
