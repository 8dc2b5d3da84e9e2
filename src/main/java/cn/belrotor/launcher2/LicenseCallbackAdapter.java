package cn.belrotor.launcher2;

import mobi.ralvoto.lifecycle.LifecycleListener;

/**
 * Both lifecycle callbacks are empty, so registration and foreground events are ignored.
 */
class LicenseCallbackAdapter implements LifecycleListener{

    final LauncherApplication application;

    LicenseCallbackAdapter(LauncherApplication application) {
        this.application = application;
    }

    @Override
	public void onRegistered(){
		
	}

    @Override
	public void onForeground(){
		
	}
}
