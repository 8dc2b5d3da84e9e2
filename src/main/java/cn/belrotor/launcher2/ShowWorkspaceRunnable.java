package cn.belrotor.launcher2;

import android.view.View;

// Hides the task view and shows the workspace again if it is hidden.
class ShowWorkspaceRunnable implements Runnable {

    final Launcher launcher;

    ShowWorkspaceRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // Nothing happens when the workspace is already visible.
        if (launcher.workspace.getVisibility() != View.VISIBLE) {
            launcher.taskView.stop();
            launcher.taskView.setVisibility(View.GONE);
            launcher.workspace.setVisibility(View.VISIBLE);
            launcher.workspace.setShown(true);
        }
    }
}
