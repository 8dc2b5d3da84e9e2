package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;

import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Gives the cache the bitmaps it does not hold yet.
 */
public interface IconProvider {
    Bitmap getItemBitmap(ItemInfo item);

    BindCallback getIcon(String key);
}
