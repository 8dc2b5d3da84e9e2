/*
 * Keeps a running count of call-log rows that have type 3 and NEW set to 1, and reports it to a
 * single StateListener. One shared instance lives in CallLogObserverHolder and is reached through
 * getInstance. register stores the Context, takes an initial count and attaches to the call-log
 * URI; onChange then recounts on every change, but only while a listener is set. getState recounts
 * on demand, and unregister detaches the observer and drops the Context.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;
import android.widget.Toast;

import mobi.ralvoto.launcher7pro.R;

public class CallLogObserver extends ContentObserver implements StateProvider {

    /**
     * The projection only has to satisfy the query, since the result is read through the cursor's
     * row count alone.
     */
    private static final String[] callLogColumns = new String[] {CallLog.Calls.TYPE, CallLog.Calls.NEW};

    /**
     * Handler() binds to the Looper of the thread that first initializes this class, and the
     * resolver posts onChange to that thread.
     */
    private static Handler handler = new Handler();

    private Context context;

    private int missedCallCount = 0;

    private StateListener listener;

    CallLogObserver() {
        super(handler);
    }

    /**
     * The holder builds an instance when it is loaded; after reset clears it, the next call
     * creates a fresh, unregistered observer.
     */
    public static CallLogObserver getInstance() {
        if (CallLogObserverHolder.instance == null) {
            CallLogObserverHolder.instance = new CallLogObserver();
        }
        return CallLogObserverHolder.instance;
    }

    public static void reset() {
        CallLogObserverHolder.instance = null;
    }

    private int queryMissedCallCount() {
        Cursor missCursor = null;
        int count = 0;
        try {
            // If register has not run, context is null and this call throws; the catch then skips
            // the toast and the method returns 0, as it also does when the query throws or yields
            // no cursor.
            missCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                    CallLog.Calls.TYPE + "=3 and " + CallLog.Calls.NEW + "=1", null, null);
        } catch (Exception e) {
            if(context != null) {
                Toast.makeText(context, R.string.tips_access_sms_failed, Toast.LENGTH_SHORT).show();
            }
        }

        if (missCursor != null) {
            // The cursor is closed right after counting its rows, so no rows are ever read from
            // it.
            count = missCursor.getCount();
            missCursor.close();
        }
        return count;
    }

    public void register(Context context) {
        if (context != null) {
            this.context = context;
            // The count is taken before registering, and notifyForDescendants is false, so only
            // notifications for the calls URI itself reach onChange.
            missedCallCount = queryMissedCallCount();
            this.context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, this);
        }
    }

    public void unregister() {
        // Dropping the context makes a second unregister do nothing, and later queries fall back
        // to 0 until register runs again.
        if (context != null && context.getContentResolver() != null) {
            context.getContentResolver().unregisterContentObserver(this);
            context = null;
        }
    }


    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            // Each change costs a full query, and the fresh count is passed as the state object.
            int count = queryMissedCallCount();
            notifyState(this, count);
        }
    }

    @Override
    public void setListener(StateListener listener) {
        // The first listener is kept until clearListener, which drops it whatever argument is
        // passed.
        if (this.listener == null) {
            this.listener = listener;
        }
    }
    @Override
    public void clearListener(StateListener listener) {
        this.listener = null;
    }

    public void notifyState(Object object, Object state) {
        if (listener != null) {
            listener.onStateChanged(object, state);
        }
    }

    @Override
    public Object getState(Object object) {
        return queryMissedCallCount();
    }
}
