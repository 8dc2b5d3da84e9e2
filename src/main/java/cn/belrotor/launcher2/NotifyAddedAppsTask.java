/*
 * Runnable that PackageChangeTask posts with its removed entries, calling removeApps with true.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class NotifyAddedAppsTask implements Runnable {

	final PackageChangeTask task;
	final LauncherCallbacks listener;
	final ArrayList apps;

	NotifyAddedAppsTask(PackageChangeTask changeTask, LauncherCallbacks callbacks, ArrayList entries) {
		task = changeTask;
		listener = callbacks;
		apps = entries;
	}

	@Override
	public void run() {
		// Skips the call if the model's callbacks changed after posting.
		if (listener == task.model.callbacks.get())
			listener.removeApps(apps, true);
	}
}
