/*
 * Holds arrays of attribute resource ids, one group per styled component, in the form passed to
 * obtainStyledAttributes. Each id's position in its array is the index used to read its value from
 * the resulting TypedArray, so reordering changes every later read. styleAttrs and
 * fallbackStyleAttr hold the same single id.
 */
package mobi.ralvoto.styleables;

public final class Styleables {
    public static final int[] androidAttrs = {
        0x01010107
    };
    public static final int[] borderAttr = {
        0x7f01001c
    };
    public static final int[] cornerAttrs = {
        0x7f01001a, 0x7f01001b
    };
    public static final int[] fallbackStyleAttr = {
        0x7f010000
    };
    /**
     * Ten ids, read through TypedArray indices 0 to 9.
     */
    public static final int[] galleryAttrs = {
        0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
        0x7f010018, 0x7f010019
    };
    public static final int[] marginAttrs = {
        0x7f01001d
    };
    /**
     * Seven ids, read through TypedArray indices 0 to 6.
     */
    public static final int[] paddingAttrs = {
        0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
    };
    public static final int[] styleAttrs = {
        0x7f010000
    };
    /**
     * Eight ids, read through TypedArray indices 0 to 7.
     */
    public static final int[] themeAttrs = {
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
    };
    public static final int[] transitionAttrs = {
        0x7f01001e, 0x7f01001f, 0x7f010020
    };
}
