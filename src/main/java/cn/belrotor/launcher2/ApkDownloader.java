/*
 * Writes the download to a .part file, records the expected total in a .size file, and renames
 * .part to .apk when the download completes. The volatile worker field is the only control:
 * pause() and cancel() clear it and the running loop stops at its next check. resume() starts a
 * new thread that goes on from the part file's length with an HTTP Range request. Progress and I/O
 * failures are posted to the main thread, while pause, resume and cancel call the callback on the
 * caller's thread.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.belrotor.launcher2.util.DownloadException;

/**
 * Downloads one APK into the app's files, on its own thread; a paused download goes on from
 * where it stopped. The size of the whole file is kept next to it. The download's progress and
 * failure reach the callback on the main thread.
 */
public class ApkDownloader {
    private final String url;
    private final DownloadCallback callback;
    private final File file;
    private final File part;
    private final File size;
    private volatile Thread worker;
    private final Handler main = new Handler(Looper.getMainLooper());

    public ApkDownloader(Context context, String url, DownloadCallback callback) {
        this.url = url;
        this.callback = callback;
        // Files are named by the URL's hash in hex, so every instance for the same URL uses the
        // same three files.
        String name = Integer.toHexString(url.hashCode());
        file = new File(context.getFilesDir(), name + ".apk");
        part = new File(context.getFilesDir(), name + ".part");
        size = new File(context.getFilesDir(), name + ".size");
    }

    /** 100 when done, the share downloaded so far, or -1 when nothing is. */
    public int getProgress() {
        if (file.exists()) {
            return 100;
        }
        long total = readTotal();
        // For example, 3,000,000 bytes of a 12,000,000-byte total gives 25; a missing or
        // unreadable size file makes readTotal 0, so the result is -1.
        return part.exists() && total > 0 ? (int) (part.length() * 100 / total) : -1;
    }

    public String getFilePath() {
        return file.getPath();
    }

    public void pause() throws DownloadException {
        if (worker == null) {
            throw new DownloadException("not downloading");
        }
        // Clearing the field is the stop signal: the running thread sees that worker is no longer
        // itself, leaves its loop and keeps the part file for resume().
        worker = null;
        callback.onDownloadEvent(1, true, 1);
    }

    public void resume() throws DownloadException {
        if (worker != null) {
            throw new DownloadException("already downloading");
        }
        // The thread passes itself to download, so a thread that was paused and then replaced can
        // tell it is no longer the current worker.
        worker = new Thread() {
            @Override
            public void run() {
                download(this);
            }
        };
        worker.start();
        callback.onDownloadEvent(2, true, 1);
    }

    public void cancel() throws DownloadException {
        // Stops any running thread before the files are removed; only a failed delete of the
        // finished file throws.
        worker = null;
        part.delete();
        size.delete();
        if (file.exists() && !file.delete()) {
            throw new DownloadException("cannot delete " + file);
        }
        callback.onDownloadEvent(3, true, 1);
    }

    private long readTotal() {
        try {
            InputStream in = new FileInputStream(size);
            byte[] b = new byte[20];
            // Reads at most 20 bytes, enough for any long in decimal. On an empty file read
            // returns -1, which gives an empty string, so parseLong throws and readTotal returns
            // 0.
            int n = in.read(b);
            in.close();
            return Long.parseLong(new String(b, 0, Math.max(n, 0)));
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    private void download(Thread self) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Continues from the bytes already on disk; when no part file exists this is 0, so the
            // Range starts at the beginning.
            long done = part.length();
            conn.setRequestProperty("Range", "bytes=" + done + "-");
            // A server that ignores Range sends the whole file without a 206 reply, so counting
            // restarts and the part file is overwritten instead of appended to.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            // For a 206 reply the content length is only the remaining part; for example, 4000
            // bytes done and 6000 remaining give a total of 10000.
            long total = done + conn.getContentLength();
            OutputStream sizeOut = new FileOutputStream(size);
            sizeOut.write(String.valueOf(total).getBytes());
            sizeOut.close();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, done > 0);
            byte[] buffer = new byte[8192];
            int n;
            // The worker is checked before every read, so a pause or cancel stops the copy after
            // at most one more 8192-byte buffer.
            while (worker == self && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                // The progress value is a percentage of the total; for example, 5000 of 10000
                // bytes posts 50.
                post((int) (done * 100 / total), true, 0);
            }
            out.close();
            in.close();
            // Only a thread that was neither paused nor cancelled renames the part file, so a
            // stopped download never becomes the .apk.
            if (worker == self) {
                worker = null;
                part.renameTo(file);
            }
        } catch (IOException e) {
            // Clearing the field lets resume() start again; the part file is kept so the next
            // attempt continues from it.
            worker = null;
            post(0, false, 1);
        }
    }

    /**
     * Posts through the main looper, so these callbacks arrive on the UI thread whichever thread
     * reports.
     */
    private void post(final int value, final boolean success, final int event) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadEvent(value, success, event);
            }
        });
    }
}
