/*
 * Applies one package event to the model's all-apps list, then posts the resulting changes to the
 * launcher callbacks. The switch on the operation code fills the list's pending, removed and
 * hidden entries. Each non-empty list is then taken and replaced, and runnables on the model's
 * handler deliver it.
 */
package cn.belrotor.launcher2;

import android.content.Context;

import cn.belrotor.launcher2.util.DebugLog;

import java.util.ArrayList;

class PackageChangeTask implements Runnable {

     @Override
	public void run() {
		LauncherCallbacks callbacks = null;
		LauncherApplication app;
		int i;

		app = LauncherModel.application;
		// A null package array counts as empty, so the per-package loops do nothing.
		int len = packages == null ? 0 : packages.length;
		
		switch (operation) {
		case 2:
			for (i = 0; i < len; i++) {
				DebugLog.d("Launcher.Model",
						(new StringBuilder())
								.append("mAllAppsList.updatePackage ")
								.append(packages[i]).toString());
				// Code 2 updates each package: if updatePackageFlags returns false, the package is
				// first marked removed, and its entries are synced either way.
				if (model.allAppsList.updatePackageFlags(app, packages[i]))
					model.allAppsList.syncPackageEntries(app, packages[i]);
				else {
					model.allAppsList.markPackageRemoved(packages[i]);
					model.allAppsList.syncPackageEntries(app, packages[i]);
				}
			}

			break;

		case 1:
			for (i = 0; i < len; i++) {
				// Code 1 syncs entries only for packages that are neither excluded nor ignored.
				if (!LauncherModel.isExcludedPackage(packages[i])
						&& !LauncherModel.isIgnoredPackage(packages[i])) {
					DebugLog.d("Launcher.Model",
							(new StringBuilder()).append(
									"mAllAppsList.addPackage ").append(
									packages[i]).toString());
					model.allAppsList.syncPackageEntries(app, packages[i]);
				}
			}

			break;

		case 3:
			for (i = 0; i < len; i++) {
				DebugLog.d("Launcher.Model",
						(new StringBuilder())
								.append("mAllAppsList.removePackage OP_REMOVE")
								.append(packages[i]).toString());
				// Code 3 only marks packages removed, without syncing.
				model.allAppsList.markPackageRemoved(packages[i]);
			}

			break;

		case 4:
			for (i = 0; i < len; i++) {
				DebugLog.d("Launcher.Model",
						(new StringBuilder())
								.append("mAllAppsList.removePackage OP_UNAVAILABLE")
								.append(packages[i]).toString());
				// Code 4 marks packages hidden rather than removed.
				model.allAppsList.markPackageHidden(packages[i]);
			}

			break;

		case 5:
			// Code 5 reloads all apps and ignores the package array.
			model.reloadApps(app);
			break;
		default:
			break;
		}

		ArrayList added = null;
		ArrayList removed = null;
		ArrayList hidden = null;
		// Each list is taken whole and replaced by a new one, so posted runnables keep their own
		// list while later tasks fill fresh ones.
		if (model.allAppsList.pendingEntries.size() > 0) {
			added = model.allAppsList.pendingEntries;
			model.allAppsList.pendingEntries = new ArrayList();
		}
		if (model.allAppsList.removedEntries.size() > 0) {
			removed = model.allAppsList.removedEntries;
			model.allAppsList.removedEntries = new ArrayList();
		}
		if (model.allAppsList.hiddenEntries.size() > 0) {
			hidden = model.allAppsList.hiddenEntries;
			model.allAppsList.hiddenEntries = new ArrayList();
		}

		if (model.callbacks != null)
			callbacks = (LauncherCallbacks) model.callbacks.get();
		// Without callbacks, the collected lists are dropped, because the fields were already
		// reset above.
		if (callbacks == null) {
			DebugLog.w("Launcher.Model",
					"Nobody to tell about the new app.  Launcher is probably loading.");
			return;
		}

		// Code 6 falls to the default case in the switch, so it only posts the ItemCache update,
		// and only when callbacks exist.
		if (operation == 6) {
			model.handler.post(new ClearCacheTask(this));
		}

		// The removed entries are posted before the added and hidden ones.
		if (removed != null) {
			model.handler.post(new NotifyAddedAppsTask(this, callbacks, removed));
		}
		if (added != null) {
			if (model.callbacks.get() != null)
				model.applyAppUpdates((Context) model.callbacks.get(), added);
			model.handler.post(new NotifyBoundAppsTask(this, callbacks, added));
		}
		if (hidden != null) {
			model.handler.post(new NotifyChangedAppsTask(this, callbacks, hidden));
		}
	}
     
     

	final LauncherModel model;
     int operation;
     String packages[];
     public PackageChangeTask(LauncherModel model, int op, String pkgs[]) {
    	 this.model = model;
    	 this.operation = op;
    	 this.packages = pkgs;
     }
}
