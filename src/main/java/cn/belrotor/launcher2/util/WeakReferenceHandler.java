package cn.belrotor.launcher2.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly, so that pending messages don't keep it alive.
 */
public class WeakReferenceHandler extends Handler {
    private final WeakReference<Object> reference;

    public WeakReferenceHandler(Object referent) {
        this(referent, null);
    }

    public WeakReferenceHandler(Object referent, Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
        reference = new WeakReference<Object>(referent);
    }

    public Object get() {
        return reference.get();
    }
}
