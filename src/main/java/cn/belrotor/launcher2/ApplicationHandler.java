/*
 * Passes the application and a callback to WeakReferenceHandler and adds no behavior of its own.
 */
package cn.belrotor.launcher2;

import android.os.Handler;

import cn.belrotor.launcher2.util.WeakReferenceHandler;

class ApplicationHandler extends WeakReferenceHandler {

    public ApplicationHandler(LauncherApplication application, Handler.Callback callback) {
        super(application,callback);
    }
}
