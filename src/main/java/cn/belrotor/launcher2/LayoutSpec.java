/*
 * A mutable set of pixel measures for a layout: overall size, slot size, label offset, gaps and
 * x/y offsets. It supports field-by-field equality and copying.
 */
package cn.belrotor.launcher2;

public class LayoutSpec {
    public int width = 80;
    public int height = 100;
    public int slotWidth = 72;
    public int slotHeight = 81;
    public int labelOffset = 10;
    public int columnGap = 10;
    public int rowGap = 10;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * Equal only to another LayoutSpec whose nine fields all match; null or any other type gives
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LayoutSpec) {
            LayoutSpec spec = (LayoutSpec) o;
            return spec.height == height
                    && spec.width == width
                    && spec.slotHeight == slotHeight
                    && spec.labelOffset == labelOffset
                    && spec.slotWidth == slotWidth
                    && spec.columnGap == columnGap
                    && spec.offsetX == offsetX
                    && spec.offsetY == offsetY
                    && spec.rowGap == rowGap;
        }
        
        return false;
    }

    /**
     * Copies all nine fields in place, so one instance can be kept and refreshed; a null argument
     * throws.
     */
    public void copyFrom(LayoutSpec spec) {
        width = spec.width;
        height = spec.height;
        slotWidth = spec.slotWidth;
        slotHeight = spec.slotHeight;
        labelOffset = spec.labelOffset;
        columnGap = spec.columnGap;
        rowGap = spec.rowGap;
        offsetX = spec.offsetX;
        offsetY = spec.offsetY;
    }
}
