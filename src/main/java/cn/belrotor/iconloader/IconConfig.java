/*
 * Holds one theme's icon display settings and descriptive texts: text and shadow colours, a click
 * colour, scale and clip settings, week and day text sizes, positions and colours, and theme
 * metadata strings. The no-argument constructor fills in defaults, and copyFrom duplicates another
 * config field by field. validate completes a partly given clip rectangle. resolveStrings swaps
 * '@string/' references in the texts for strings from a package's Resources, through
 * IconRenderer.resolveString.
 */
package cn.belrotor.iconloader;

import android.content.res.Resources;
import android.graphics.RectF;

public class IconConfig {

    /**
     * Null, so a config built with the no-argument constructor has no clip rectangle until one is
     * assigned.
     */
    public static final RectF DEFAULT_CLIP = null;

    public int textColor;
    public int textShadowColor;
    public float textShadowDx;
    public float textShadowDy;
    public float textShadowRadius;
    public int clickColor;
    public int scaleMode;

    public float clipScale;

    public RectF clipRect;

    public float scale;
    public boolean flagL;
    public boolean flagM;
    public float weekSize;
    public float weekBottom;

    public int weekColor;

    public float daysSize;
    public float daysBottom;

    public int daysColor;

    public String daysFont;

    public boolean dockReflection;
    public int style;

    public String label;
    public String author;

    public String authorDescription;
    public String themeName;

    public String version;
    public String description;

    public boolean iconNeedsBackground;

    public boolean calendarEnabled;
    public boolean clockEnabled;

    /**
     * Sets the defaults; label and the other theme texts stay null, and calendarEnabled and
     * clockEnabled stay false.
     */
    public IconConfig() {
        textColor = -1;
        textShadowColor = 0xFF000000;
        textShadowDx = 0F;
        textShadowDy = 1.5F;
        textShadowRadius = 0.5F;
        clickColor = 0x80333333;
        scaleMode = 4;

        clipScale = 0.65F;

        clipRect = DEFAULT_CLIP;

        scale = 1.0F;
        flagL = false;
        flagM = false;
        weekSize = 0.15625F;
        weekBottom = 0.25F;

        weekColor = -1;
        daysSize = 0.5F;
        daysBottom = 0.8125F;

        daysColor = 0xFF333333;
        daysFont = "fonts/HelveticaNeueLTPro-Th.otf";

        dockReflection = true;
        style = 0;
        iconNeedsBackground = false;
    }

    /**
     * Fields start at their Java defaults here, so clipRect is null and copyFrom keeps it null
     * when the source's is null.
     */
    public IconConfig(IconConfig config) {
        copyFrom(config);
    }

    /**
     * Always returns true. A clip rectangle whose right or bottom is below -1 is made square from
     * its top-left corner, in place: left 0.2, top 0.1 and right -2 with clipScale 0.65 give right
     * 0.85 and bottom 0.75.
     */
    public boolean validate() {
        if (clipRect != null) {
            RectF rc = clipRect;

            if (rc.right < -1 || rc.bottom < -1) {
                rc.right = rc.left + clipScale;
                rc.bottom = rc.top + clipScale;
            }
        }

        return true;
    }

    public void copyFrom(IconConfig config) {
        textColor = config.textColor;
        textShadowColor = config.textShadowColor;
        textShadowDx = config.textShadowDx;
        textShadowDy = config.textShadowDy;
        textShadowRadius = config.textShadowRadius;
        clickColor = config.clickColor;
        scaleMode = config.scaleMode;

        clipScale = config.clipScale;

        // A distinct source rectangle is copied into a new RectF, so later in-place edits by
        // validate do not reach the source config.
        if (config.clipRect != clipRect) {
            clipRect = new RectF(config.clipRect);
        }

        scale = config.scale;
        flagL = config.flagL;
        flagM = config.flagM;
        weekSize = config.weekSize;
        weekBottom = config.weekBottom;

        weekColor = config.weekColor;
        daysSize = config.daysSize;
        daysBottom = config.daysBottom;

        daysColor = config.daysColor;
        daysFont = config.daysFont;

        dockReflection = config.dockReflection;
        style = config.style;

        label = config.label;
        author = config.author;

        authorDescription = config.authorDescription;
        themeName = config.themeName;

        version = config.version;
        description = config.description;

        iconNeedsBackground = config.iconNeedsBackground;

        calendarEnabled = config.calendarEnabled;
        clockEnabled = config.clockEnabled;
    }

    /**
     * Only these five texts are resolved; version and daysFont are kept as given.
     */
    public void resolveStrings(Resources res, String packName) {
        label = IconRenderer.resolveString(label, res, packName);
        author = IconRenderer.resolveString(author, res, packName);
        authorDescription = IconRenderer.resolveString(authorDescription, res, packName);
        themeName = IconRenderer.resolveString(themeName, res, packName);
        description = IconRenderer.resolveString(description, res, packName);
    }

}
