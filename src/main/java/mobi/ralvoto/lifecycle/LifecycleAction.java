/*
 * Fixes a what/arg1/arg2 triple at construction and posts it on every click, so one instance can
 * serve a button each time it is pressed.
 */
package mobi.ralvoto.lifecycle;

import android.content.Context;
import android.view.View;

/**
 * A dialog button that posts a message to the AppLifeCycleManager.
 */
public class LifecycleAction implements View.OnClickListener {
    private final Context context;
    private final int what;
    private final int arg1;
    private final int arg2;

    public LifecycleAction(Context context, int what, int arg1, int arg2) {
        this.context = context;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public void onClick(View view) {
        // The manager is looked up on each click from the stored context, not kept.
        AppLifeCycleManager.getInstance(context).postMessage(what, arg1, arg2);
    }
}
