package cn.belrotor.lib;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * A bounded pool of bitmaps of one size. When all CAPACITY bitmaps are out, obtain takes back the
 * one tracked longest ago and tells its owner. Before configure has set a size, obtain gives null.
 */
public class BitmapPool {
    static final int CAPACITY = 64;

    private static int width;
    private static int height;
    private static Bitmap.Config config;
    /** Entries in use, least recently tracked first. */
    private static final LinkedList<BitmapEntry> entries = new LinkedList<BitmapEntry>();

    /**
     * A new size or config takes back every entry, since its bitmap no longer fits.
     */
    public static synchronized void configure(int w, int h, Bitmap.Config c) {
        if (w != width || h != height || c != config) {
            while (!entries.isEmpty()) {
                BitmapEntry e = entries.removeFirst();
                e.listener.onEntryRecycled(e);
            }
        }
        width = w;
        height = h;
        config = c;
    }

    public static synchronized BitmapEntry obtain(BitmapEntryListener listener) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        BitmapEntry entry;
        if (entries.size() >= CAPACITY) {
            entry = entries.removeFirst();
            entry.listener.onEntryRecycled(entry);
        } else {
            entry = new BitmapEntry(Bitmap.createBitmap(width, height, config));
        }
        entry.listener = listener;
        entries.addLast(entry);
        listener.onEntryObtained(entry);
        return entry;
    }

    /**
     * Marks the entry as just used, so it is taken back last.
     */
    public static synchronized void track(BitmapEntry entry) {
        if (entries.remove(entry)) {
            entries.addLast(entry);
        }
    }
}
