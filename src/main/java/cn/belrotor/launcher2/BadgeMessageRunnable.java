package cn.belrotor.launcher2;

import android.os.Message;

// Posts a badge update for the item to the main handler when it has a count.
class BadgeMessageRunnable implements Runnable {

    final Launcher launcher;
    final AtomItemInfo item;

    BadgeMessageRunnable(Launcher launcher, AtomItemInfo item) {
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public void run() {
        // A count of zero or less posts nothing. The handler receives the item itself as msg.obj.
        if (this.item.getCount() > 0) {
            Message msg = new Message();
            msg.what = 23;
            msg.obj = this.item;
            this.launcher.mainHandler.sendMessage(msg);
        }
    }
}
