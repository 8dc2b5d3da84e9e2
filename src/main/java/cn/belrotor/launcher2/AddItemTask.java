/*
 * Runnable that holds an item, an id and a cell position and, when run, passes them unchanged to
 * LauncherModel.addItemToDb to store the item.
 */
package cn.belrotor.launcher2;

import android.content.Context;

final class AddItemTask implements Runnable{
    final Context context;
    final ItemInfo info;
    final long id;
    final int cellX;
    final int cellY;

    AddItemTask(Context context, ItemInfo info, long id, int cellX, int cellY) {
        this.context = context;
        this.info = info;
        this.id = id;
        this.cellX = cellX;
        this.cellY = cellY;
    }

    @Override
    public void run() {
        LauncherModel.addItemToDb(context, info, id, cellX, cellY);
    }
}
