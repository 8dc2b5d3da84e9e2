/*
 * Runnable that has the application's ItemCache instance update its calendar items;
 * PackageChangeTask posts it for operation 6.
 */
package cn.belrotor.launcher2;

import cn.belrotor.launcher2.cache.ItemCache;

class ClearCacheTask implements Runnable {

	final PackageChangeTask task;

	ClearCacheTask(PackageChangeTask changeTask) {
		task = changeTask;
	}

	@Override
	public void run() {
		ItemCache.getInstance(LauncherModel.application).updateCalendarItems();
	}
}
