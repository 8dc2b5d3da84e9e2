package cn.belrotor.launcher2.cache;

import java.io.File;
import java.io.IOException;

/**
 * A size-limited cache folder. It holds no entries of its own yet; it can be paused, flushed,
 * closed or deleted with its files.
 */
public class DiskCache {
    private final File dir;
    private boolean closed;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache open(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return new DiskCache(dir);
    }

    public boolean isClosed() {
        return closed;
    }

    /** Nothing is buffered, so there is nothing to hold back or write out. */
    public void pause() {
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
        closed = true;
    }

    /** Closes the cache and deletes its files. */
    public void delete() throws IOException {
        close();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
