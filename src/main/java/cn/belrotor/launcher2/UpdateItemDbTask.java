/*
 * Runnable that writes prepared column values to the favorites row matching the item's id, using
 * the URI that notifies observers. It then refreshes the model's icon cache for the changed item.
 * The row id comes from info, while the cache refresh uses changedInfo, and the two can be
 * different objects.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;

class UpdateItemDbTask implements Runnable{
    final LauncherModel model;
    final ItemInfo info;
    final ContentValues values;
    final ItemInfo changedInfo;

    UpdateItemDbTask(LauncherModel model, ItemInfo info, ContentValues values, ItemInfo changedInfo) {
        this.model = model;
        this.info = info;
        this.values = values;
        this.changedInfo = changedInfo;
    }

    @Override
    public void run() {
        long itemId = info.getId();
        // A negative id is treated as an item with no row yet, so nothing is written and the cache
        // is left alone.
        if (itemId >= 0) {
            String selection = "_id=?";
            // The id is bound as a selection argument, so for id 7 the update touches only the row
            // whose _id is 7.
            String[] selectionArgs = new String[] {
                    String.valueOf(itemId)
            };
            LauncherModel.appContext.getContentResolver().update(FavoritesUris.notifyUri, values,
                    selection, selectionArgs);

            // The icon cache is refreshed for changedInfo only when the icon column changed and
            // changedInfo is an AtomItemInfo.
            if (values.containsKey("icon") && (changedInfo instanceof AtomItemInfo)) {
                model.iconCache.refreshItem((AtomItemInfo) changedInfo);
            }
        }
    }
}
