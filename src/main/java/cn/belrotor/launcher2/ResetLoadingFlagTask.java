/*
 * Runnable that sets the application's loading flag back to false when run.
 */
package cn.belrotor.launcher2;

class ResetLoadingFlagTask implements Runnable {

	final ModelLoader owner;

	ResetLoadingFlagTask(ModelLoader loader) {
		owner = loader;
	}

	@Override
	public void run() {
		LauncherModel.application.loading = false;
	}
}
