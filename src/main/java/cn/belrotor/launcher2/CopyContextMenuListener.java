/*
 * Context menu listener that adds a single item titled Copy whenever a context menu is created for
 * its view.
 */
package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

class CopyContextMenuListener implements android.view.View.OnCreateContextMenuListener {
	final LauncherRevive revive;

	CopyContextMenuListener(LauncherRevive revive) {
		this.revive = revive;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add("Copy");
	}
}
