package cn.belrotor.launcher2;

class NotifyAndWakeTask implements Runnable {

	final ModelLoader owner;

	NotifyAndWakeTask(ModelLoader loader) {
		owner = loader;
	}

	@Override
	public void run() {
		// done is set under the lock before notify, so the woken thread sees it.
		synchronized(owner) {
			owner.done = true;
			// wake the thread waiting on the loader
			owner.notify();
			owner.model.changeNotifier.notifyChanged();
		}
	}
}
