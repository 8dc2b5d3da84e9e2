package cn.belrotor.launcher2;

// Hides the task view and shows the workspace again if it is hidden.
class ShowWorkspaceRunnable implements Runnable {

    final Launcher launcher;

    ShowWorkspaceRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        // 0 is View.VISIBLE and 8 is View.GONE. Nothing happens when the workspace is already
        // visible.
        if (launcher.workspace.getVisibility() != 0) {
            launcher.taskView.stop();
            launcher.taskView.setVisibility(8);
            launcher.workspace.setVisibility(0);
            launcher.workspace.setShown(true);
        }
    }
}
