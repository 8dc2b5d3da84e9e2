/*
 * Declares what the item cache needs from the model: writing an item's changed values now or after
 * a delay, decoding an icon bitmap from a cursor column or by id, deciding from an intent and item
 * class whether to skip it, and hearing when an item is removed or its icon drawable changes.
 */
package cn.belrotor.launcher2.cache;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;

/**
 * The model side of the item cache: stores items and their icons, and hears about icon changes.
 */
public interface IconCallback {
    void onItemRemoved(LauncherApplication app, ItemInfo item);

    boolean shouldSkip(Intent intent, Class itemClass);

    void updateItem(ItemInfo item, ContentValues values);

    void updateItemDelayed(ItemInfo item, ContentValues values, long delayMillis);

    Bitmap loadIconFromCursor(Cursor c, int iconIndex);

    Bitmap loadIconById(long id);

    void onIconUpdated(ItemInfo item, BubbleTextView view, BindCallback drawable);

    void bindDrawable(BindCallback drawable);
}
