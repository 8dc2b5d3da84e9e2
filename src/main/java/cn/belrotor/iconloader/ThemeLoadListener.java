/*
 * Receives each loaded ThemeEntry through onThemeLoaded, and onLoadFinished separately.
 */
package cn.belrotor.iconloader;

public interface ThemeLoadListener {
    void onThemeLoaded(ThemeEntry entry);

    void onLoadFinished();
}
