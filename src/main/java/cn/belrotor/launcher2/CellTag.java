package cn.belrotor.launcher2;

import android.view.View;

/**
 * The child of a CellLayout that the last ACTION_DOWN hit, kept as the layout's tag.
 */
public class CellTag {
    public View cell;
    public int cellIndex = -1;
    public boolean valid;
}
