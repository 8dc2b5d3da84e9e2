package cn.belrotor.launcher2.ui.ios;

import android.view.View;

// OK of "unhide all apps": asks for the password first when a lock is set.
class UnhideAllAppsListener implements View.OnClickListener {
    final HideAppSettingActivity activity;

    UnhideAllAppsListener(HideAppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.verifyThenClearApps();
    }
}
