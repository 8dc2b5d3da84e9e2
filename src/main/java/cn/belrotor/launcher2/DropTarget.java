package cn.belrotor.launcher2;

import android.graphics.Rect;
import android.view.View;

/**
 * A view that a dragged icon can be dropped on. The first argument of each call is the layout that
 * owns the dragged view.
 */
public interface DropTarget {
    Rect computeDropRect(DropTarget source, View view, int x, int y, boolean isWithin);
    void onDrop(DropTarget source, int x, int y, View view, Object dragInfo);
    boolean acceptDrop(DropTarget source, int x, int y, View view, Object dragInfo, int xOffset);
    void onDragEnter(DropTarget source, int x, int y, View view, Object dragInfo);
    void onDragOver(DropTarget source, int x, int y, View view, Object dragInfo);
    void onDragExit(DropTarget source, int x, int y, View view, Object dragInfo);
    boolean canReceiveDrag(DropTarget source, View view, int position);
}
