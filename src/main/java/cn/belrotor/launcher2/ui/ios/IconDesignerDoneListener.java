/*
 * A click only calls the designer's finishWithResult; this listener keeps no state of its own
 * beyond the activity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** Done of the icon designer: returns the design. */
class IconDesignerDoneListener implements View.OnClickListener {
    private final IosLikeIconDesignerActivity activity;

    IconDesignerDoneListener(IosLikeIconDesignerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
