/*
 * Maps the numeric codes posted by AppLifeCycleManager to calls back into it, on the looper the
 * handler was created on. Codes 10003, 10007 and 10008 run doCheck, and only 10007 runs it without
 * a popup. 10004 ends the check. 10011 starts a VersionCheckTask, whose result comes back as
 * 10012.
 */
package mobi.ralvoto.lifecycle;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import mobi.ralvoto.lifecycle.common.AppPrefs;

class LifecycleHandler extends Handler {
    final AppLifeCycleManager manager;

    LifecycleHandler(AppLifeCycleManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 10000:
            Log.i("AppLifeCycleManager", "MSG_NULL is called, do nothing");
            break;
        case 10003:
            manager.doCheck(true);
            break;
        // Listeners are notified first; then the receiver is unregistered and the check state is
        // reset and marked done in AppPrefs.
        case 10004: {
            manager.notifyForeground();
            manager.unregisterTaskReceiver();
            AppPrefs.resetCheckState(manager.appContext);
            AppPrefs.markChecked(manager.appContext);
            break;
        } case 10005:
            Log.i("AppLifeCycleManager", "MSG_SWITCH_TO_FREE is called, switch to free version");
            manager.switchToFree();
            break;
        case 10006:
            Log.i("AppLifeCycleManager", "MSG_SWITCH_TO_NORMAL is called, switch to normal version");
            manager.switchToNormal();
            break;
        case 10007:
            manager.doCheck(false);
            break;
        case 10008:
            manager.doCheck(true);
            break;
        case 10009:
            manager.notifyForeground();
            break;
        case 10010:
            // The payload is cast to String, so senders of 10010 must attach a String or null.
            String displayString = (String) msg.obj;
            if (displayString != null) {
                Toast.makeText(manager.appContext, displayString, Toast.LENGTH_SHORT).show();
            }
            break;
        case 10011: {
            VersionCheckTask task = new VersionCheckTask(manager.appContext);
            // Passing a String array matters: VersionCheckTask casts its varargs array to
            // String[], which would fail for a plain Object array.
            task.execute(new String[0]);
            break;
        } case 10012:
            // Server response: arg1 holds the response code, obj the result string.
            manager.handleCommand(msg.arg1, (String) msg.obj);
            break;
        default:
            break;
        }

        super.handleMessage(msg);
    }
}
