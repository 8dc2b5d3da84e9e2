package cn.belrotor.launcher2;

// If a folder is open, closes it on the workspace and clears the stored
// folder state.
class PendingRestoreRunnable implements Runnable {

    final Launcher launcher;

    PendingRestoreRunnable(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void run() {
        if (launcher.isFolderOpen()) {
            // closeFolder still needs the folder references, so they are cleared only after it
            // returns.
            launcher.workspace.closeFolder(launcher.openFolderInfo, launcher.openFolderView,
                    launcher.openFolderParent, Launcher.effectsAnimationEnabled);
            launcher.openFolderView = null;
            launcher.openFolderInfo = null;
            launcher.clearOrientationLock();
            // Runs only when a folder is open; otherwise the busy flag is left as it is.
            launcher.getLauncherModel().setBusy(false);
        }
    }
}
