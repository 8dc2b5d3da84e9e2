/*
 * Runnable that PackageChangeTask posts with the hidden entries, passing them to updateItems while
 * the captured callbacks are still the model's current ones.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class NotifyChangedAppsTask implements Runnable {

	final PackageChangeTask task;
	final LauncherCallbacks listener;
	final ArrayList apps;

	NotifyChangedAppsTask(PackageChangeTask changeTask, LauncherCallbacks callbacks, ArrayList entries) {
		task = changeTask;
		listener = callbacks;
		apps = entries;
	}

	@Override
	public void run() {
		if (listener == task.model.callbacks.get())
			listener.updateItems(apps);
	}
}
