package cn.belrotor.launcher2;

import android.content.DialogInterface;

// Switches the requested orientation between portrait and landscape.
class OrientationDialogListener implements DialogInterface.OnClickListener {

    final Launcher launcher;

    OrientationDialogListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 2 is ORIENTATION_LANDSCAPE. Landscape requests portrait (1), and any other orientation
        // requests landscape (0).
        if (this.launcher.getResources().getConfiguration().orientation == 2) {
            this.launcher.setRequestedOrientation(1);
        } else {
            this.launcher.setRequestedOrientation(0);
        }
    }
}
