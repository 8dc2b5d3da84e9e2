package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;

import cn.belrotor.update.InitialUpdateTask;

/**
 * Handles what the first-run updates tell the application's handler: once the shortcut update has
 * run, the delayed init is scheduled (startInitialUpdates leaves it to this callback).
 */
class ApplicationHandlerCallback implements Handler.Callback {
    final LauncherApplication application;

    ApplicationHandlerCallback(LauncherApplication application) {
        this.application = application;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == InitialUpdateTask.MSG_UPDATE_DONE && "shortcut".equals(msg.obj)) {
            application.scheduleDelayedInit();
            return true;
        }
        return false;
    }
}
