package cn.belrotor.launcher2;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The recently opened apps in the workspace's place: the items whose taskbarOrder is set, the
 * latest first, in pages of taskbarItemsPerPage icons; items whose intent says
 * allowintaskbar = false stay out. A tap opens the app as a tap on the home screen does. A long
 * press puts the icons into the remove state (they shake, with the delete mark), where a tap on a
 * mark takes that app out (removeFromTaskbar); stop() ends that state.
 */
class TaskView extends Workspace implements View.OnClickListener, View.OnLongClickListener {

    private final Launcher launcher;
    private boolean removing;

    TaskView(Launcher launcher) {
        super(launcher, null);
        this.launcher = launcher;
    }

    /** Fills the pages with the recently opened items and shows the first. */
    void show() {
        for (int i = 0; i < getChildCount(); i++) {
            getPage(i).removeAllCells();
        }
        removeAllViews();
        ArrayList<AtomItemInfo> items = new ArrayList<AtomItemInfo>();
        for (Object o : launcher.getLauncherModel().getItemCache().getAllItems()) {
            if (o instanceof AtomItemInfo && ((AtomItemInfo) o).taskbarOrder != -1
                    && ((AtomItemInfo) o).getIntent().getBooleanExtra("mobi.ralvoto.launcher.allowintaskbar", true)) {
                items.add((AtomItemInfo) o);
            }
        }
        Collections.sort(items, new Comparator<AtomItemInfo>() {
            @Override
            public int compare(AtomItemInfo a, AtomItemInfo b) {
                return Long.compare(b.taskbarOrder, a.taskbarOrder);
            }
        });
        int perPage = LauncherConfig.getInstance(launcher).taskbarItemsPerPage;
        CellLayout page = null;
        for (AtomItemInfo item : items) {
            if (page == null || page.isFull()) {
                LayoutSpec spec = new LayoutSpec();
                IconGridLayout.layoutCellRect(spec);
                page = new CellLayout(launcher, perPage, Launcher.iconColumns,
                        (perPage + Launcher.iconColumns - 1) / Launcher.iconColumns, spec);
                addView(page);
            }
            BubbleTextView icon = launcher.createIcon(item, page.getCellCount());
            icon.setOnClickListener(this);
            icon.setOnLongClickListener(this);
            page.addViewAt(icon, page.getCellCount(), true);
        }
        setCurrentPage(0);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (!removing) {
            launcher.onClick(v);
        } else if (launcher.touchedDeleteMark((BubbleTextView) v)) {
            ((AtomItemInfo) v.getTag()).removeFromTaskbar(launcher);
            CellLayout page = (CellLayout) v.getParent();
            page.removeViewFromGrid(v);
            page.relayout();
        }
    }

    /** Every icon shakes with the delete mark (the CLOSE emblem: apps have none otherwise). */
    @Override
    public boolean onLongClick(View v) {
        if (!removing) {
            removing = true;
            BubbleTextView.setBitmapLT(RemoveAction.CLOSE);
            for (int i = 0; i < getChildCount(); i++) {
                getPage(i).beginDrag();
            }
        }
        return true;
    }

    /** Ends the remove state. */
    void stop() {
        if (removing) {
            removing = false;
            for (int i = 0; i < getChildCount(); i++) {
                getPage(i).endDrag();
            }
            BubbleTextView.setBitmapLT(RemoveAction.DELETE);
        }
    }
}
