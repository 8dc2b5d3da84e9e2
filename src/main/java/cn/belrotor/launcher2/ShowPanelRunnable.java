package cn.belrotor.launcher2;

import android.view.View;

import cn.belrotor.fmquicksearch.ui.SearchPanel;

// Hides the search view, shows the workspace again and then tells the
// panel which position to show.
class ShowPanelRunnable implements Runnable {

    final Launcher launcher;
    final SearchPanel panel;
    final int panelPosition;

    ShowPanelRunnable(Launcher launcher, SearchPanel panel, int panelPosition) {
        this.launcher = launcher;
        this.panel = panel;
        this.panelPosition = panelPosition;
    }

    @Override
    public void run() {
        // Runs only while the workspace is not visible. The panel page is chosen after the
        // workspace is shown, and a null panel skips that step.
        if (this.launcher.workspace.getVisibility() != View.VISIBLE) {
            this.launcher.searchView.hide();
            this.launcher.workspace.setVisibility(View.VISIBLE);
            this.launcher.workspace.setShown(true);
            if (this.panel != null) {
                this.panel.showPage(this.panelPosition);
            }
        }
    }
}
