/*
 * Runnable that forwards its busy flag to setBusy on whatever getValidCallbacks returns for the
 * model's current callbacks.
 */
package cn.belrotor.launcher2;

class NotifyBindingTask implements Runnable {

	final ModelLoader owner;
	final boolean busy;

	NotifyBindingTask(ModelLoader loader, boolean busy) {
		owner = loader;
		this.busy = busy;
	}

	@Override
	public void run() {
		LauncherCallbacks callback = owner.getValidCallbacks((LauncherCallbacks) owner.model.callbacks.get());
		if (callback != null)
			callback.setBusy(busy);
	}
}
