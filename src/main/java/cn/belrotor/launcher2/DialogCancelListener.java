package cn.belrotor.launcher2;

import android.content.DialogInterface;

// Resets the launcher's dialog-shown flag when the dialog is cancelled.
class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Launcher launcher;

    DialogCancelListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is the only path shown that resets this flag.
        this.launcher.listDialogShown = false;
    }
}
