package cn.belrotor.launcher2;

import android.view.View;

// Removes the given item and its view from the workspace on click.
class ItemClickListener implements View.OnClickListener {

    final Launcher launcher;
    final AtomItemInfo item;
    final View view;

    ItemClickListener(Launcher launcher, AtomItemInfo item, View view) {
        this.launcher = launcher;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Removes the view given at construction, not the clicked view v.
        Launcher.removeItemFromWorkspace(this.launcher, this.item, this.view);
    }
}
