/*
 * Runnable that calls ThemeUtils.refresh on the application with false as its second argument.
 */
package cn.belrotor.launcher2;

import cn.belrotor.theme.manager.util.ThemeUtils;

class ThemeRefreshTask implements Runnable {

	final ModelLoader owner;

	ThemeRefreshTask(ModelLoader loader) {
		owner = loader;
	}

	@Override
	public void run() {
		ThemeUtils.refresh(LauncherModel.application, false);
	}
}
