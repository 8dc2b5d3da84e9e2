/*
 * Runnable that hands its item to the given callbacks' updateItem; the item must be an
 * AtomItemInfo, or the cast throws.
 */
package cn.belrotor.launcher2;

class UpdateItemTask implements Runnable{
    final LauncherModel model;
    final LauncherCallbacks callbacks;
    final ItemInfo info;

    UpdateItemTask(LauncherModel model, LauncherCallbacks callbacks, ItemInfo info) {
        this.model = model;
        this.callbacks = callbacks;
        this.info = info;
    }

    @Override
    public void run() {

        callbacks.updateItem((AtomItemInfo) info);
    }
}
