/*
 * Dialog button listener whose click has no effect, so the dialog only closes as the platform does
 * by default.
 */
package cn.belrotor.launcher2;

import android.content.DialogInterface;

// Dialog button listener that does nothing.
class NoOpDialogListener implements DialogInterface.OnClickListener {

    final Launcher launcher;

    NoOpDialogListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
