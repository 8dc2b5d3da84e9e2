package cn.belrotor.launcher2.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.belrotor.launcher2.BindCallback;

/**
 * A drawable made around a bitmap that the cache does not hold for an item (a scaled copy, say).
 */
public class ItemDrawable extends BindCallback {
    public ItemDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
