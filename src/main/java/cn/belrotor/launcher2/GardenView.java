package cn.belrotor.launcher2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The hidden-apps garden: a panel over the home screen with the items of container -200; a tap
 * outside the panel closes it, a tap on an item selects it and opens its item menu.
 */
class GardenView extends FrameLayout {
    final Launcher launcher;
    final CellLayout cells;

    GardenView(Launcher launcher) {
        super(launcher);
        this.launcher = launcher;
        setBackgroundColor(0x99000000);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutPageCellRect(spec);
        int columns = IconGridLayout.pageColumnCount;
        int rows = IconGridLayout.pageRowCount;
        cells = new CellLayout(launcher, columns * rows, columns, rows, spec);
        cells.setBackgroundColor(0xFF2E4A36);
        cells.setClickable(true);
        addView(cells, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                spec.offsetY * 2 + spec.height * rows));
    }

    void exitEditMode() {
        cells.endDrag();
    }

    void clearSelection() {
        for (int i = 0; i < cells.getCellCount(); i++) {
            cells.getViewAt(i).setSelected(false);
        }
    }

    void close() {
        setVisibility(View.GONE);
        ((ViewGroup) getParent()).removeView(this);
        launcher.gardenView = null;
    }
}
