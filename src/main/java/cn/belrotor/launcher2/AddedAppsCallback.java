/*
 * Posted runnable that passes its item list to bindItems on the captured callbacks.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class AddedAppsCallback implements Runnable {

	final ModelLoader owner;
	final LauncherCallbacks listener;
	final ArrayList items;

	AddedAppsCallback(ModelLoader loader, LauncherCallbacks callbacks, ArrayList added) {
		owner = loader;
		listener = callbacks;
		items = added;
	}

	@Override
	public void run() {
		// Reference comparison skips callbacks that were replaced after posting.
		if (listener == owner.model.callbacks.get()) {
			listener.bindItems(items);
		}
	}
}
