package cn.belrotor.lib;

/**
 * Owner of pooled bitmaps; told when an entry is handed out and when the pool takes it back.
 */
public interface BitmapEntryListener {
    void onEntryObtained(BitmapEntry entry);

    void onEntryRecycled(BitmapEntry entry);
}
