package cn.belrotor.launcher2.util;

import java.io.IOException;

/**
 * A download that could not be started, continued or ended.
 */
public class DownloadException extends IOException {
    public DownloadException(String message) {
        super(message);
    }
}
