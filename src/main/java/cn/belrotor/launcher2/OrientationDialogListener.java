package cn.belrotor.launcher2;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

// Switches the requested orientation between portrait and landscape.
class OrientationDialogListener implements DialogInterface.OnClickListener {

    final Launcher launcher;

    OrientationDialogListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Landscape requests portrait, and any other orientation requests landscape.
        if (this.launcher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.launcher.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
