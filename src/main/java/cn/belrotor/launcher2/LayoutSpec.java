package cn.belrotor.launcher2;

/**
 * Mutable set of layout measurements; the defaults hold until they are assigned or copied over.
 */
public class LayoutSpec {
    public int width = 80;
    public int height = 100;
    public int iconPadding = 72;
    public int iconSpacing = 81;
    public int marginLeft = 10;
    public int marginTop = 10;
    public int marginRight = 10;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Compares the same nine fields that copyFrom copies, so a new field must be added to both to
     * keep a copy equal to its source.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LayoutSpec) {
            LayoutSpec spec = (LayoutSpec) o;
            return spec.height == height
                    && spec.width == width
                    && spec.iconSpacing == iconSpacing
                    && spec.marginLeft == marginLeft
                    && spec.iconPadding == iconPadding
                    && spec.marginTop == marginTop
                    && spec.offsetX == offsetX
                    && spec.offsetY == offsetY
                    && spec.marginRight == marginRight;
        }
        
        return false;
    }

    public void copyFrom(LayoutSpec spec) {
        width = spec.width;
        height = spec.height;
        iconPadding = spec.iconPadding;
        iconSpacing = spec.iconSpacing;
        marginLeft = spec.marginLeft;
        marginTop = spec.marginTop;
        marginRight = spec.marginRight;
        offsetX = spec.offsetX;
        offsetY = spec.offsetY;
    }
}
