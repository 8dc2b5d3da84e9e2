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
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        cells = Launcher.addOverlayGrid(launcher, this, 0xFF2E4A36, 0);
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
