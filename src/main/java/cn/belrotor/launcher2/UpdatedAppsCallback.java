package cn.belrotor.launcher2;

import java.util.ArrayList;

class UpdatedAppsCallback implements Runnable {

	final ModelLoader owner;
	final LauncherCallbacks listener;
	final ArrayList items;

	UpdatedAppsCallback(ModelLoader loader, LauncherCallbacks callbacks, ArrayList entries) {
		owner = loader;
		listener = callbacks;
		items = entries;
	}

	@Override
	public void run() {
		// Calls refreshApps only while this listener is still the model's current callbacks.
		if (listener == owner.model.callbacks.get()) {
			listener.refreshApps(items);
		}
	}
}
