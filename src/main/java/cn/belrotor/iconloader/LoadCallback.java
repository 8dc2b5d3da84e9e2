/*
 * Callback carrying a single onProgress notification with no data.
 */
package cn.belrotor.iconloader;

public interface LoadCallback {
    void onProgress();
}
