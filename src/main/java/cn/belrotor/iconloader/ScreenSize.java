package cn.belrotor.iconloader;

/**
 * Sizes of rendered icons: every rendered icon is width x height; mode 2 fits icons into
 * iconSize.
 */
public class ScreenSize {
    public int width;
    public int height;
    public int iconSize;

    ScreenSize(int size) {
        width = size;
        height = size;
        iconSize = size;
    }

    /**
     * Puts the size of image slot `slot` (IconRenderer.ICON_NAMES) into w[0] and h[1]: the icon size
     * for the slots drawn over or under icons (0-7 and 16), while the others keep the -1 they come
     * with, which loads them at their own size.
     */
    void fillSize(int slot, int[] w, int[] h) {
        if (slot <= 7 || slot == 16) {
            w[0] = width;
            h[1] = height;
        }
    }
}
