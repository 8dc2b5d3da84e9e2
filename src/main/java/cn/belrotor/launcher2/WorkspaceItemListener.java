/*
 * Watches promo items and updates the workspace: a status change copies the promo label into the
 * item's title, and a progress change updates the item's progress badge.
 */
package cn.belrotor.launcher2;

// Refreshes workspace items when their state or progress changes.
class WorkspaceItemListener implements PromoAppListener {

    final Launcher launcher;

    WorkspaceItemListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onStatusChanged(ItemInfo item, int state) {
        if (item instanceof AtomItemInfo) {
            AtomItemInfo shortcut = (AtomItemInfo) item;
            String label = shortcut.getPromoItem().getLabel();
            // Without a label, the title and the redraw are both skipped.
            if (label != null) {
                shortcut.setTitle(label);
                shortcut.setTitleLoaded(true);
                // postInvalidate is used so that the redraw request can come from any thread.
                launcher.workspace.postInvalidate();
            }
        }
    }

    @Override
    public void onProgressChanged(ItemInfo item, int progress) {
        // The badge gets the progress plus one, so a reported progress of 0 is shown as 1.
        ProgressBadge.setProgress(this.launcher.viewBinder, item, progress + 1);
    }
}
