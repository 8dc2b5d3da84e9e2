/*
 * Runnable that, when run, deletes its item through LauncherModel.deleteItem with the flag fixed
 * at false, the same call RemoveItemTask makes.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class RemoveItemDbTask implements Runnable{
    final LauncherModel model;
    final Context context;
    final ItemInfo info;

    RemoveItemDbTask(LauncherModel model, Context context, ItemInfo info) {
        this.model = model;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        LauncherModel.deleteItem(context, info, false);
    }
}
