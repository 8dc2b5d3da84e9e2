/*
 * Runnable that PackageChangeTask posts with the added entries so they go to refreshApps.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class NotifyBoundAppsTask implements Runnable {

	final PackageChangeTask task;
	final LauncherCallbacks listener;
	final ArrayList apps;

	NotifyBoundAppsTask(PackageChangeTask changeTask, LauncherCallbacks callbacks, ArrayList entries) {
		task = changeTask;
		listener = callbacks;
		apps = entries;
	}

	@Override
	public void run() {
		if (listener == task.model.callbacks.get()) {
			listener.refreshApps(apps);
			// Runs only after the current callbacks refresh; stale callbacks leave the pending
			// entries in place.
			task.model.allAppsList.clearPendingEntries();
		}
	}
}
