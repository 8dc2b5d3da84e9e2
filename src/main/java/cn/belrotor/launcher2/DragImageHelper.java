package cn.belrotor.launcher2;

import android.graphics.Bitmap;

/**
 * Holds the image drawn under the finger while an icon is dragged, and the state of that drag.
 */
public final class DragImageHelper {
    private static final DragImageHelper instance = new DragImageHelper();

    private Bitmap dragBitmap;
    private int dragState;

    public static DragImageHelper getInstance() {
        return instance;
    }

    public void setDragBitmap(Bitmap bitmap) {
        dragBitmap = bitmap;
    }

    public void setDragState(int state) {
        dragState = state;
    }
}
