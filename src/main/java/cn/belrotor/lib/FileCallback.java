package cn.belrotor.lib;

import java.io.File;

/**
 * Receives the files found by a file walk, one call per file.
 */
public interface FileCallback {
    void onFile(File file);
}
