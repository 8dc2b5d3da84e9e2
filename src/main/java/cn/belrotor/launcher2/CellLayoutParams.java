package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Pixel position of a child inside a CellLayout (x, y), the slot it was inserted at (index) and
 * the flags the layout keeps for it.
 */
public class CellLayoutParams extends ViewGroup.LayoutParams {
    public int x;
    public int y;
    public int index;
    public boolean moved;
    public boolean dropped;
    public boolean dirty;

    public CellLayoutParams(int index, int width, int height) {
        super(width, height);
        this.index = index;
    }

    public CellLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public CellLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
