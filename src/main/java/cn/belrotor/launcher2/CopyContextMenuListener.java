package cn.belrotor.launcher2;

import android.view.ContextMenu;
import android.view.View;

class CopyContextMenuListener implements android.view.View.OnCreateContextMenuListener {
	final LauncherRevive revive;

	CopyContextMenuListener(LauncherRevive launcherrevive) {
		revive = launcherrevive;
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenu.ContextMenuInfo contextmenuinfo) {
		// The item gets the default group and id, so only its title identifies it.
		contextmenu.add("Copy");
	}
}
