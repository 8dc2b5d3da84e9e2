package cn.belrotor.launcher2;

import android.view.View;

/**
 * A view that icons can be dragged out of.
 */
public interface DragSource {
    void getDragOrigin(View v, int[] xy);
    boolean canAccept(DropTarget source, View view, int position);
}
