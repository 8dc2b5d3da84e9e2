/*
 * Process-wide singleton that drives the lifecycle check. Creating it registers TaskReceiver for
 * the alarm broadcast and queues a check for LifecycleHandler. Checks run on the handler's looper
 * via numeric message codes. doCheck either shows an option dialog or starts the checker through
 * AppPrefs. VersionCheckTask results return as message 10012 into handleCommand, whose dialogs
 * post further codes. Foreground listeners receive onForeground, and background ones receive
 * CheckListener switch callbacks; both lists are copied before dispatch.
 */
package mobi.ralvoto.lifecycle;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ralvoto.lifecycle.common.AppPrefs;
import mobi.ralvoto.utils.TaskReceiver;

public class AppLifeCycleManager {
    private static AppLifeCycleManager instance = null;

    private final ArrayList foregroundListeners = new ArrayList();
    private final ArrayList backgroundListeners = new ArrayList();

    Context appContext = null;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the first
     * getInstance call must run on a thread with a Looper.
     */
    private final Handler handler = new LifecycleHandler(this);
    private TaskReceiver taskReceiver = null;

    private AppLifeCycleManager(Context context) {
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's activity.
        appContext = context.getApplicationContext();

        // initialize must run after appContext is set, because registering the receiver uses it.
        this.initialize();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public synchronized static AppLifeCycleManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppLifeCycleManager(context);
        }
        return instance;
    }

    private void initialize() {
        registerTaskReceiver();
        // 10007 makes the handler call doCheck(false) later rather than inside the constructor.
        postMessage(10007, 0, 0);
    }

    public synchronized void checkLifecycleManually() {
        Log.i("AppLifeCycleManager", "doLifecycleCheckByManual is called");
        postMessage(10008, 0, 0);
    }

    private boolean hasInternetPermission() {
        try {
            // The check passes only when the manifest requests both INTERNET and
            // ACCESS_NETWORK_STATE.
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_PERMISSIONS);

            if (null != packageInfo.requestedPermissions) {
                List<String> perms = new ArrayList<String>(Arrays.asList(packageInfo.requestedPermissions));
                if (perms.contains("android.permission.INTERNET") && perms.contains("android.permission.ACCESS_NETWORK_STATE")) {
                    // All right!
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    public synchronized void doCheck(boolean needPopup) {
        Log.i("AppLifeCycleManager", "doCheck with popup = " + needPopup);
        // Without those permissions an option dialog offers either action 10004, which ends the
        // check, or opening the app's store page.
        if (!hasInternetPermission()) {
            String urlString = "http://3g.appstore.example/zhcn/apps/app-info?pack_name=" + appContext.getPackageName();
            LifecycleAction start = new LifecycleAction(appContext, 10004, 0, 0);
            UrlOpener open = new UrlOpener(appContext, urlString, true);
            DialogHelper.showOptionDialog(appContext, start, open);
        } else if (!AppPrefs.tryStartChecker(appContext, needPopup, 0)) {
            Log.e("AppLifeCycleManager", "can not start checker, popup failed dialog");
            String urlString = "http://3g.appstore.example/zhcn/apps/app-info?pack_name=" + appContext.getPackageName();
            LifecycleAction start = new LifecycleAction(appContext, 10004, 0, 0);
            UrlOpener open = new UrlOpener(appContext, urlString, true);
            DialogHelper.showOptionDialog(appContext, start, open);
        }
    }

    public void postMessage(int what, int arg, int code) {
        // The two ints become arg1 and arg2; the message comes from the handler's pool.
        Message message = handler.obtainMessage(what, arg, code);
        handler.sendMessage(message);
    }

    public void postMessageWithPayload(int what, int arg, int code, Object payload) {
        Message message = handler.obtainMessage(what, arg, code, payload);
        handler.sendMessage(message);
    }

    /**
     * Codes 1 and 2 are what VersionCheckTask sets for an unknown host and for timeouts or other
     * failures. 200 posts 10008, which runs doCheck(true) again. Any other status does nothing.
     */
    final void handleCommand(int responseCode, String json) {
        switch (responseCode) {
        case 1:
            // In both dialogs, 10000 only logs, while 10011 starts a new VersionCheckTask, that
            // is, a retry.
            DialogHelper.showNormalDialog(appContext, new LifecycleAction(appContext, 10000, 0, 0), new LifecycleAction(appContext, 10011, 0, 0));
            break;
        case 2:
            DialogHelper.showFreeDialog(appContext, new LifecycleAction(appContext, 10000, 0, 0), new LifecycleAction(appContext, 10011, 0, 0));
            break;
        case HttpURLConnection.HTTP_OK:
            postMessage(10008, 0, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Add a LifecycleListener to this manager instance;
     * 
     * @param listener
     */
    public void addForegroundListener(LifecycleListener listener) {
        // onRegistered runs while the list lock is held, so it must not block on another thread
        // that needs this lock.
        synchronized (foregroundListeners) {
            foregroundListeners.add(listener);

            // Call callback.
            listener.onRegistered();
        }
    }

    /**
     * Produce a copy of all change listeners. The result will be passed to
     * notifyForeground().
     */
    private Object[] snapshotForegroundListeners() {
        Object[] result = null;

        synchronized (foregroundListeners) {
            if (foregroundListeners.size() > 0) {
                // The array copy lets callbacks run outside the lock and lets the list change
                // during dispatch; an empty list yields null.
                result = foregroundListeners.toArray();
            }
        }

        return result;
    }

    void notifyForeground() {
        final Object[] listeners = snapshotForegroundListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                final LifecycleListener listener = (LifecycleListener) listeners[i];
                listener.onForeground();
            }
        }
    }

    /**
     * Produce a copy of all change listeners. The result will be passed to
     * switchToFree() and switchToNormal().
     */
    private Object[] snapshotBackgroundListeners() {
        Object[] result = null;

        synchronized (backgroundListeners) {
            if (backgroundListeners.size() > 0) {
                result = backgroundListeners.toArray();
            }
        }

        return result;
    }

    void switchToFree() {
        // The preference is written before any listener hears of the switch, so listeners already
        // see the new mode.
        AppPrefs.setFreeMode(appContext, true);
        // Dispatch events to listener.
        final Object[] listeners = snapshotBackgroundListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                final CheckListener listener = (CheckListener) listeners[i];
                listener.onFreeSwitched();
            }
        }
    }

    void switchToNormal() {
        AppPrefs.setFreeMode(appContext, false);
        // Dispatch events to listener.
        final Object[] listeners = snapshotBackgroundListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.length; i++) {
                final CheckListener listener = (CheckListener) listeners[i];
                listener.onNormalSwitched();
            }
        }
    }

    public void registerTaskReceiver() {
        // The null guard keeps the receiver from being registered twice.
        if (null == taskReceiver) {
            taskReceiver = new TaskReceiver();
            IntentFilter filter = new IntentFilter("task_receiver_action");
            appContext.registerReceiver(taskReceiver, filter);
        }
    }

    public void unregisterTaskReceiver() {
        if (null != taskReceiver) {
            // Clearing the field lets registerTaskReceiver register a fresh receiver later.
            appContext.unregisterReceiver(taskReceiver);
            taskReceiver = null;
        }
    }
}
