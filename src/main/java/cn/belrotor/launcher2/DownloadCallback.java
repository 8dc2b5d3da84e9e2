package cn.belrotor.launcher2;

/**
 * Events of an ApkDownloader. event 0: value is the progress (0..100). Otherwise value is the
 * action that ended (0 start, 1 pause, 2 resume, 3 cancel) and success tells how.
 */
public interface DownloadCallback {
    void onDownloadEvent(int value, boolean success, int event);
}
