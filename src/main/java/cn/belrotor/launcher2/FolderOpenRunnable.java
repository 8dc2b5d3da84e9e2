package cn.belrotor.launcher2;

// Unlocks the workspace and opens the folder if an open is still pending.
class FolderOpenRunnable implements Runnable {

    final Launcher launcher;
    final FolderInfo folder;
    final BubbleTextView folderView;

    FolderOpenRunnable(Launcher launcher, FolderInfo folder, BubbleTextView folderView) {
        this.launcher = launcher;
        this.folder = folder;
        this.folderView = folderView;
    }

    @Override
    public void run() {
        // Touch is unlocked even if the open was cancelled. The pending flag is cleared before
        // opening, so a second run does not open the folder again.
        launcher.workspace.setTouchLocked(false);
        if (launcher.folderOpenPending) {
            launcher.folderOpenPending = false;
            launcher.openFolder(folder, folderView);
        }
    }
}
