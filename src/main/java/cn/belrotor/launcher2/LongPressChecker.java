/*
 * Runnable that performs a widget view's long click when it runs, but only if the view is still
 * attached, focused and in the same window attachment saved by saveAttachCount, which must be
 * called when the check is scheduled.
 */
package cn.belrotor.launcher2;

class LongPressChecker implements Runnable{
    final LauncherAppWidgetHostView hostView;
    private int attachCount;

    LongPressChecker(LauncherAppWidgetHostView view){
        hostView = view;
    }

    @Override
    public void run() {
        // A changed attach count means the view was detached and reattached after saveAttachCount,
        // so the old press is dropped.
        if (hostView.getParent() != null
                && hostView.hasWindowFocus()
                && attachCount == hostView.getWindowAttachCount()
                && !hostView.longPressTriggered){
            if (hostView.performLongClick()) {
                // The flag is set only when the long click was consumed, which blocks a second
                // trigger.
                hostView.longPressTriggered = true;
            }
        }
    }

    public void saveAttachCount() {
        attachCount = hostView.getWindowAttachCount();
    }
}
