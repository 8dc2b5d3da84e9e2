package cn.belrotor.launcher2;

import android.os.AsyncTask;

// Loads data into a LaunchTarget in the background and hands it to the
// launcher on the main thread.
class DataLoadTask extends AsyncTask {

    final Launcher launcher;

    DataLoadTask(Launcher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Preferences are read off the main thread. The result is applied in onPostExecute on the
        // main thread, so localeConfig is only ever assigned there.
        return this.loadDataInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.applyLoadedData((LaunchTarget) result);
    }

    protected LaunchTarget loadDataInBackground(Void... params) {
        LaunchTarget target = new LaunchTarget();
        Launcher.readPreferencesFile(this.launcher, target);
        return target;
    }

    protected void applyLoadedData(LaunchTarget target) {
        // Assigned before updateLocaleConfig so that call sees the new value.
        Launcher.localeConfig = target;
        this.launcher.updateLocaleConfig();
    }
}
