package cn.belrotor.launcher2;

import android.view.View;

// Removes the given item, together with the clicked view, from the workspace.
class ItemActionClickListener implements View.OnClickListener {

    final Launcher launcher;
    final AtomItemInfo item;

    ItemActionClickListener(Launcher launcher, AtomItemInfo item) {
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Removes the clicked view itself, unlike ItemClickListener, which removes a stored view.
        Launcher.removeItemFromWorkspace(this.launcher, this.item, view);
    }
}
