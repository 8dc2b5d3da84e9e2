/*
 * Background thread that waits for the launcher model to go idle, then sends the launcher's
 * handler the message that finishes a settings restore.
 */
package cn.belrotor.launcher2;

import android.os.Handler;

class DataRestoreThread extends Thread{
    private final LauncherHandler handler;

    DataRestoreThread(final LauncherHandler handler,String threadName) {
        super(threadName);
        this.handler = handler;
    }
    @Override
    public void run() {
        Launcher launcher = (Launcher) this.handler.get();
        launcher.getLauncherModel();
        Handler appHandler = launcher.getHandler();
        int count = 0;
        // Wait until the model is idle, reporting progress every 30 polls
        while (LauncherModel.isBusy()) {
            try {
                // An interrupt is only logged; polling goes on, so the thread ends only once the
                // model is idle.
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            // With 100 ms sleeps, every 30 polls is about every 3 seconds; LauncherHandler handles
            // what 20 by showing the restore toast again.
            if (count % 30 == 0) {
                appHandler.sendEmptyMessage(20);
            }
        }
        // Sent once, after the loop; LauncherHandler handles what 21 by saving the restore flag
        // and restarting.
        appHandler.sendEmptyMessage(21);
    }
}
