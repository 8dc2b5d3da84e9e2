/*
 * Runnable that, when run, hands its item to the given callbacks as a widget; the item must be a
 * LauncherAppWidgetInfo or the cast throws.
 */
package cn.belrotor.launcher2;

class BindAppWidgetTask implements Runnable{

    final LauncherModel model;
    final LauncherCallbacks callbacks;
    final ItemInfo info;

    BindAppWidgetTask(LauncherModel model,LauncherCallbacks callbacks,ItemInfo info) {
        this.model = model;
        this.callbacks = callbacks;
        this.info = info;
    }

    @Override
    public void run() {
        callbacks.bindAppWidget((LauncherAppWidgetInfo) info);
    }
}
