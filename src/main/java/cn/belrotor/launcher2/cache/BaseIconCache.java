/*
 * Keeps each item's drawable in an ImageCache, reached through CacheUtils, and keeps named bitmaps
 * in a plain map beside it. One static map, shared by every instance, counts the holders of each
 * drawable. initImageCache must run before any lookup, because isCached, evictBitmap,
 * getItemDrawable and clearMemoryCache all use the cache it sets. Subclasses supply the item key,
 * how a drawable goes onto a view, and folder binding; the disk-cache hooks here do nothing.
 */
package cn.belrotor.launcher2.cache;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.IdentityHashMap;

import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;

/**
 * Icons of items: named bitmaps (the default and folder icons) and one drawable per item, kept in
 * memory and loaded on first use. Loading runs on the calling thread.
 */
public abstract class BaseIconCache {
    /**
     * Holder counts keyed by object identity, so two equal drawables are counted apart; every
     * access synchronizes on this map.
     */
    private static final IdentityHashMap retained = new IdentityHashMap();

    protected final LauncherApplication mApplication;
    protected final HashMap mIconBitmaps = new HashMap();
    private ImageCache mImageCache;
    private CacheUtils mCache;
    /**
     * While true, getItemDrawable returns only drawables already in memory and asks the provider
     * for nothing.
     */
    private boolean mStopped;

    protected BaseIconCache(LauncherApplication app) {
        mApplication = app;
    }

    protected void initImageCache(ImageCache cache) {
        mImageCache = cache;
        mCache = new CacheUtils(cache);
        // Runs last, after mCache is set, so a subclass hook can already look drawables up.
        onCacheOpened();
    }

    protected CacheUtils getCache() {
        return mCache;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // Named bitmaps sit in a plain HashMap outside the LRU, so memory pressure never evicts
        // them.
        mIconBitmaps.put(key, bitmap);
    }

    protected boolean isCached(ItemInfo item) {
        // Looks in memory only; a miss here loads nothing.
        return mImageCache.get(getItemKey(item)) != null;
    }

    /** Drops the item's drawable; the view showing it lets it go too. */
    protected void evictBitmap(ItemInfo item) {
        // remove hands back the evicted drawable, or null when the key was absent.
        BindCallback drawable = mImageCache.remove(getItemKey(item));
        if (drawable != null) {
            drawable.release();
        }
    }

    /** Loads run on the calling thread, so none is ever pending. */
    protected void cancelLoad(ItemInfo item) {
    }

    protected BindCallback loadIcon(ItemInfo item, BubbleTextView view, boolean fromView) {
        BindCallback drawable = getItemDrawable(item);
        // The drawable is null when neither the cache nor the provider has a bitmap;
        // applyBitmapToView still gets the call.
        applyBitmapToView(drawable, item, view);
        return drawable;
    }

    public BindCallback getItemDrawable(ItemInfo item) {
        // The last argument lets CacheUtils load a missing bitmap; it is false after
        // setStopped(true).
        return mCache.getDrawable(mApplication.getResources(), getItemKey(item), item, !mStopped);
    }

    protected void markDrawableInUse(BindCallback drawable, boolean inUse) {
        // Each true must be matched by one false before isRetained turns false again.
        retainBitmap(drawable, inUse);
    }

    protected void clearMemoryCache() {
        mImageCache.clear();
    }

    protected void setStopped(boolean stopped) {
        mStopped = stopped;
    }

    protected void clearCaches() {
        clearMemoryCache();
        // Memory goes first; reopenDiskCache does nothing unless a subclass overrides it.
        reopenDiskCache();
    }

    public BindCallback wrapBitmap(Bitmap bitmap) {
        // The new drawable is not put in the cache, so a later getItemDrawable will not find it.
        return new ItemDrawable(mApplication.getResources(), bitmap);
    }

    /** Counts the holders of a drawable. */
    public static void retainBitmap(BindCallback drawable, boolean retain) {
        synchronized (retained) {
            Integer count = (Integer) retained.get(drawable);
            // Example: a drawable with no entry, retained, gives 0+1=1 and is stored; released
            // once, it gives 1-1=0 and the entry goes. A release with no entry gives -1, which
            // also only removes, so no count is stored below 1.
            int n = (count == null ? 0 : count) + (retain ? 1 : -1);
            if (n > 0) {
                retained.put(drawable, n);
            } else {
                retained.remove(drawable);
            }
        }
    }

    public static boolean isRetained(BindCallback drawable) {
        synchronized (retained) {
            return retained.containsKey(drawable);
        }
    }

    /** The item's icon is loaded again when next asked for. */
    public void refreshItem(ItemInfo item) {
        evictBitmap(item);
    }

    /**
     * Drawables are stored and found under this key; items with equal keys share one drawable.
     */
    protected abstract String getItemKey(ItemInfo item);

    protected void onCacheOpened() {
    }

    public void reopenDiskCache() {
    }

    protected void pauseDiskCache() {
    }

    protected void flushDiskCache() {
    }

    protected void closeDiskCache() {
    }

    protected abstract void applyBitmapToView(BindCallback drawable, ItemInfo item, BubbleTextView view);

    public abstract void bindFolder(BindCallback drawable);
}
