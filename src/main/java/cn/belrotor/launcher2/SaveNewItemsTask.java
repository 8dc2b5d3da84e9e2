/*
 * Writes every item whose id is -1 into the favorites table inside one database transaction, then
 * tells the application's item save listener, if there is one.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;

class SaveNewItemsTask implements Runnable {

	final ModelLoader owner;
	final ArrayList items;
	final ContentResolver resolver;

	SaveNewItemsTask(ModelLoader loader, ArrayList newItems, ContentResolver contentResolver) {
		owner = loader;
		items = newItems;
		resolver = contentResolver;
	}

	@Override
	public void run() {
		LauncherProvider.getDatabase().beginTransaction();
		ContentValues values = new ContentValues();
		for (Iterator iterator = items.iterator(); iterator.hasNext();) {

			ItemInfo item = (ItemInfo) iterator.next();
			// only items not yet stored in the database
			if (item.getId() == -1L) {
				synchronized (LauncherModel.class) {
					item.fillValuesWithPlacement(values, item.getContainer(), item.getScreen(), item.getPosition());
					resolver.insert(FavoritesUris.noNotifyUri, values);
					// The same ContentValues is reused for every item, so clearing it after each
					// insert keeps one item's fields out of the next.
					values.clear();
				}
			}
		}

		LauncherProvider.getDatabase().setTransactionSuccessful();
		LauncherProvider.getDatabase().endTransaction();
		// The listener receives the model's savedItems list, not the items written here.
		ItemSaveListener callback = LauncherModel.application.getItemSaveListener();
		if (callback != null)
			callback.onItemsSaved(owner.model.savedItems);
	}
}
