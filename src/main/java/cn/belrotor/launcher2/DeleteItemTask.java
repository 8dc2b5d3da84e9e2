/*
 * Runnable that deletes an item through LauncherModel.deleteItem when run, forwarding the caller's
 * needFlurry flag, where RemoveItemTask always passes false.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class DeleteItemTask implements Runnable{
    final LauncherModel model;
    final Context context;
    final AtomItemInfo info;
    final boolean needFlurry;

    DeleteItemTask(LauncherModel model, Context context,AtomItemInfo info,boolean needFlurry) {
        this.model = model;
        this.context = context;
        this.info = info;
        this.needFlurry = needFlurry;
    }

    @Override
    public void run() {
        LauncherModel.deleteItem(context, info, needFlurry);
    }
}
