package cn.belrotor.launcher2;

import android.content.Context;

/**
 * Records one click of an item in the userclicks table, off the calling thread.
 */
class ClickRecorder extends Thread {
    private final AtomItemInfo item;
    private final Context context;
    private final long clickTime;

    ClickRecorder(AtomItemInfo item, Context context, long clickTime) {
        this.item = item;
        this.context = context;
        this.clickTime = clickTime;
    }

    @Override
    public void run() {
        AtomItemInfo.recordClick(context, item.getIntent(), clickTime);
    }
}
