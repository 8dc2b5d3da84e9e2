/*
 * FileCallback implementation whose onFile ignores every file passed to it.
 */
package cn.belrotor.launcher2;

import cn.belrotor.lib.FileCallback;

import java.io.File;

class NoopFileCallback implements FileCallback {
	final LauncherRevive revive;

	NoopFileCallback(LauncherRevive revive) {
		this.revive = revive;
	}

	@Override
	public void onFile(File file) {
	}
}
