/*
 * Shows the indeterminate "apply theme" progress dialog on a separate thread that runs its own
 * message loop.
 */
package cn.belrotor.launcher2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import mobi.ralvoto.launcher7pro.R;

// Shows the apply-theme progress dialog on its own looper thread.
class ThemeProgressThread extends Thread {

    final Launcher launcher;
    final Context context;

    ThemeProgressThread(Launcher launcher, String title, Context context) {
        super(title);
        this.launcher = launcher;
        this.context = context;
    }

    @Override
    public void run() {
        // A Looper must be prepared before the dialog is created on this thread, and loop() then
        // blocks, keeping the thread alive until its looper quits.
        Looper.prepare();
        // If the string lookup throws, the dialog is shown with an empty message instead.
        String message = "";
        try {
            message = this.launcher.getResources().getString(R.string.apply_theme);
        } catch (Exception ignored) {
        }
        ProgressDialog.show(this.context, "", message, true);
        Looper.loop();
    }
}
