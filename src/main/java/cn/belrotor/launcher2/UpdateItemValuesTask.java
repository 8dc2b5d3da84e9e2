/*
 * Runnable that writes the given values to the favorites row with the item's id, through the URI
 * that notifies observers, and then refreshes the icon cache for that same item if the icon column
 * was written.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;

class UpdateItemValuesTask implements Runnable{
    final LauncherModel model;
    final ContentValues values;
    final ItemInfo info;

    UpdateItemValuesTask(LauncherModel model, ItemInfo info, ContentValues values) {
        this.model = model;
        this.info = info;
        this.values = values;
    }

    @Override
    public void run() {
        String selection = "_id=?";
        // Unlike UpdateItemDbTask, the id is not checked for being negative before the update.
        long itemId = info.getId();
        String[] selectionArgs = new String[] {
                String.valueOf(itemId)
        };
        LauncherModel.appContext.getContentResolver().update(FavoritesUris.notifyUri, values,
                selection, selectionArgs);

        // The same item is written and refreshed here, whereas UpdateItemDbTask refreshes a
        // separate changedInfo.
        if (values.containsKey("icon") && (info instanceof AtomItemInfo)) {
            model.iconCache.refreshItem((AtomItemInfo) info);
        }
    }
}
