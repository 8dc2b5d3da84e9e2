package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import mobi.ralvoto.launcher7pro.R;

// OK of the password box: stores the typed text as the new lock, or checks it and hands the
// guarded intent back to the caller.
class UnlockClickListener implements View.OnClickListener {

    final ApplockVerifyBox box;

    UnlockClickListener(ApplockVerifyBox box) {
        this.box = box;
    }

    @Override
    public void onClick(View v) {
        String secret = box.passwordField.getText().toString();
        Intent request = box.getIntent();
        if (request.hasExtra("setLock")) {
            if (secret.length() > 0) {
                box.lockManager.setLock(request.getIntExtra("setLock", 1), secret);
                box.setResult(Activity.RESULT_OK);
                box.finish();
            }
        } else if (box.lockManager.checkPassword(secret)) {
            Intent result = new Intent();
            result.putExtra("appIntent", (Intent) request.getParcelableExtra("appIntent"));
            box.setResult(Activity.RESULT_OK, result);
            box.finish();
        } else {
            box.passwordField.setText("");
            box.toast.setText(R.string.applock_wrong_password);
            box.toast.show();
        }
    }
}
