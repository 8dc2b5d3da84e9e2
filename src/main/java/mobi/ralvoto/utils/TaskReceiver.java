package mobi.ralvoto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.ralvoto.lifecycle.AppLifeCycleManager;

/**
 * Receives the check alarm (task_receiver_action, see AlarmFactory) and runs the version check
 * (message 10011).
 */
public class TaskReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLifeCycleManager.getInstance(context).postMessage(10011, 0, 0);
    }
}
