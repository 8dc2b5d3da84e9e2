package cn.belrotor.launcher2;

import android.app.Activity;
import android.view.View;

// Cancel of the password box: the guarded action does not run.
class CancelClickListener implements View.OnClickListener {

    final ApplockVerifyBox box;

    CancelClickListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        box.setResult(Activity.RESULT_CANCELED);
        box.finish();
    }
}
