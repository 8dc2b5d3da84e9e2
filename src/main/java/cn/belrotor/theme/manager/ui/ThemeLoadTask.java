/*
 * Loads the activity's themes on a background thread through ThemeLoader, with itself as the
 * listener. When loading finishes it publishes progress so the activity refreshes its views on the
 * UI thread. On completion it restores the selection from the "current_theme" preference, or
 * clamps an index that has fallen out of range. It reads and writes the activity's themes,
 * preferences, selectionLock, selectedIndex and themeSelector fields.
 */
package cn.belrotor.theme.manager.ui;

import android.os.AsyncTask;

import cn.belrotor.iconloader.ThemeEntry;
import cn.belrotor.iconloader.ThemeLoadListener;
import cn.belrotor.iconloader.ThemeLoader;

public class ThemeLoadTask extends AsyncTask implements ThemeLoadListener {
    final ThemeManagerActivity activity;

    public ThemeLoadTask(ThemeManagerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Every path through applyThemes returns 100, so the check in applyCurrentTheme always
        // passes.
        return applyThemes(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyCurrentTheme((Integer) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        refreshUi((Integer[]) values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Integer applyThemes(Object... params) {
        Integer result = 100;
        if (activity.getPackageManager() == null) {
            return result;
        }
        if (activity.themes == null) {
            return result;
        }
        // Per-theme callbacks to onThemeLoaded are ignored; only onLoadFinished triggers a
        // refresh.
        ThemeLoader.loadThemes(activity, activity.getPackageManager(), activity.themes, this, true);
        return result;
    }

    @Override
    public void onThemeLoaded(ThemeEntry entry) {
    }

    protected void refreshUi(Integer... values) {
        activity.refreshViews();
    }

    protected void applyCurrentTheme(Integer result) {
        activity.refreshViews();
        // A missing preference gives null, which never equals a package name, so no entry is
        // selected.
        String current = activity.preferences.getString("current_theme", null);

        if (100 == result) {
            // The lock is shared with the activity, so reads and writes of selectedIndex are
            // serialized with it.
            synchronized (activity.selectionLock) {
                if (activity.selectedIndex < 0) {
                    // The loop does not stop at a match, so with duplicate package names the last
                    // one wins and select runs once per match.
                    for (int i = 0; i < activity.themes.size(); i++) {
                        if (((ThemeEntry) activity.themes.get(i)).packageName
                                .equals(current)) {
                            activity.selectedIndex = i;
                            activity.themeSelector.select(activity.selectedIndex);
                        }
                    }
                } else {
                    // An index past the end is reset to 0 only when the list is non-empty.
                    if ((activity.selectedIndex >= activity.themes.size())
                            && (activity.themes.size() > 0)) {
                        activity.selectedIndex = 0;
                        activity.themeSelector.select(activity.selectedIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFinished() {
        // publishProgress routes to onProgressUpdate on the UI thread; refreshUi does not read the
        // value passed.
        publishProgress(new Integer[] { 0 });
    }
}
