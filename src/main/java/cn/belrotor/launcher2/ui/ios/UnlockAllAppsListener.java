package cn.belrotor.launcher2.ui.ios;

import android.view.View;

// OK of "unlock all apps": asks for the password first when a lock is set.
class UnlockAllAppsListener implements View.OnClickListener {
    final HideAppSettingActivity activity;

    UnlockAllAppsListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.verifyThenDeleteRecords();
    }
}
