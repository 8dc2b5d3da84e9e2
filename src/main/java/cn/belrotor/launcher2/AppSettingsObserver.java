/*
 * Observes content changes for the launcher application, with change callbacks delivered on the
 * thread of the handler passed to the constructor.
 */
package cn.belrotor.launcher2;

import android.database.ContentObserver;
import android.os.Handler;

class AppSettingsObserver extends ContentObserver{

    final LauncherApplication application;

    AppSettingsObserver(LauncherApplication application, Handler handler) {
        super(handler);
        this.application = application;
    }

    @Override
    public void onChange(boolean selfChange){

	}
}
