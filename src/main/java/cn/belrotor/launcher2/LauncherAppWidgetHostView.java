package cn.belrotor.launcher2;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Hosts one app widget on a page. A press held for the long-press timeout performs the long
 * click (LongPressChecker), so outside edit mode the widget's own views still get short taps.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    boolean longPressTriggered;
    private LongPressChecker pendingCheck;

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the widget's own views take no touches; the host view's tap asks to remove it.
        if (Launcher.isEditMode()) {
            return true;
        }
        if (longPressTriggered) {
            longPressTriggered = false;
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pendingCheck == null) {
                    pendingCheck = new LongPressChecker(this);
                }
                pendingCheck.saveAttachCount();
                postDelayed(pendingCheck, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressTriggered = false;
                if (pendingCheck != null) {
                    removeCallbacks(pendingCheck);
                }
                break;
        }
        return false;
    }

    @Override
    protected int getWindowAttachCount() {
        return super.getWindowAttachCount();
    }
}
