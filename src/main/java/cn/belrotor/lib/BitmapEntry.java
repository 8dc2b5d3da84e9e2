package cn.belrotor.lib;

import android.graphics.Bitmap;

/**
 * One bitmap of the pool and the listener that currently owns it.
 */
public class BitmapEntry {
    public Bitmap bitmap;
    BitmapEntryListener listener;

    BitmapEntry(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
