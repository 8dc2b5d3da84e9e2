package cn.belrotor.launcher2;

import android.os.Handler;

/**
 * Shows a download's progress on the item's icon.
 */
class ProgressBadge {
    /**
     * value 1..101 is the progress bar of 0..100 % the icon draws, 0 hides it; the view binder
     * (the launcher's main handler) then redraws the item's view (message 23).
     */
    static void setProgress(Handler viewBinder, ItemInfo item, int value) {
        item.setDownloadProgress(value);
        viewBinder.obtainMessage(23, item).sendToTarget();
    }
}
