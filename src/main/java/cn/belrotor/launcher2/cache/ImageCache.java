/*
 * Holds item drawables in an LruCache measured in kilobytes, with a budget of one tenth of the
 * heap by default.
 */
package cn.belrotor.launcher2.cache;

import android.util.LruCache;

import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.LauncherApplication;

/**
 * Memory cache of item drawables, limited to a fraction of the heap.
 */
public class ImageCache {
    private LruCache cache;

    public ImageCache(LauncherApplication app, String name) {
        setMemoryCacheFraction(0.1f);
    }

    /**
     * Builds a new LruCache, so any call drops every drawable held so far.
     */
    public void setMemoryCacheFraction(float fraction) {
        // Example: with a 256 MB heap and fraction 0.1, 0.1 × 268435456 / 1024 rounds to 26214 KB.
        int kilobytes = Math.round(fraction * Runtime.getRuntime().maxMemory() / 1024);
        cache = new LruCache(kilobytes) {
            @Override
            protected int sizeOf(Object key, Object value) {
                // Entries are sized in kilobytes to match the budget; a bitmap under 1 KB still
                // counts as 1.
                return Math.max(1, ((BindCallback) value).getBitmap().getByteCount() / 1024);
            }
        };
    }

    public BindCallback get(String key) {
        return (BindCallback) cache.get(key);
    }

    public void put(String key, BindCallback drawable) {
        cache.put(key, drawable);
    }

    public BindCallback remove(String key) {
        return (BindCallback) cache.remove(key);
    }

    public void clear() {
        cache.evictAll();
    }
}
