package cn.belrotor.iconloader;

import android.content.res.Resources;
import android.graphics.RectF;

public class IconConfig {

    public static final RectF DEFAULT_CLIP = null;

    public int anchor;
    public int textColor;
    public float offsetX;
    public float strokeWidth;
    public float strokeAlpha;
    public int shadowColor;
    public int shadowRadius;

    public float clipScale;

    public RectF clipRect;

    public float scale;
    public boolean flagL;
    public boolean flagM;
    public float marginLeft;
    public float marginTop;

    public int gravity;

    public float padX;
    public float padY;

    public int backColor;

    public String fontPathDefault;

    public boolean enabled;
    public int style;

    public String label;
    public String labelRes;

    public String subtitle;
    public String subtitleRes;

    public String fontName;
    public String fontPath;

    public boolean visible;

    public boolean calendarEnabled;
    public boolean clockEnabled;

    public IconConfig() {
        anchor = -1;
        textColor = 0xFF000000;
        offsetX = 0F;
        strokeWidth = 1.5F;
        strokeAlpha = 0.5F;
        shadowColor = 0x80333333;
        shadowRadius = 4;

        // Side length validate uses when it rebuilds clipRect.
        clipScale = 0.65F;

        // Null by default, so there is no clip rectangle until one is set.
        clipRect = DEFAULT_CLIP;

        scale = 1.0F;
        flagL = false;
        flagM = false;
        marginLeft = 0.15625F;
        marginTop = 0.25F;

        gravity = -1;
        padX = 0.5F;
        padY = 0.8125F;

        backColor = 0xFF333333;
        fontPathDefault = "fonts/HelveticaNeueLTPro-Th.otf";

        enabled = true;
        style = 0;
        visible = false;
    }

    public IconConfig(IconConfig config) {
        copyFrom(config);
    }

    /**
     * A right or bottom below -1 counts as unset, and both are rebuilt as a clipScale square from
     * left and top. Example: left 0.1, top 0.2 and clipScale 0.65 give right 0.75 and bottom 0.85.
     * Changes clipRect in place and always returns true.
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
        anchor = config.anchor;
        textColor = config.textColor;
        offsetX = config.offsetX;
        strokeWidth = config.strokeWidth;
        strokeAlpha = config.strokeAlpha;
        shadowColor = config.shadowColor;
        shadowRadius = config.shadowRadius;

        clipScale = config.clipScale;

        // Copies into a new RectF so this config does not share the source's rect; when both
        // already hold the same reference, it is kept.
        if (config.clipRect != clipRect) {
            clipRect = new RectF(config.clipRect);
        }

        scale = config.scale;
        flagL = config.flagL;
        flagM = config.flagM;
        marginLeft = config.marginLeft;
        marginTop = config.marginTop;

        gravity = config.gravity;
        padX = config.padX;
        padY = config.padY;

        backColor = config.backColor;
        fontPathDefault = config.fontPathDefault;

        enabled = config.enabled;
        style = config.style;

        label = config.label;
        labelRes = config.labelRes;

        subtitle = config.subtitle;
        subtitleRes = config.subtitleRes;

        fontName = config.fontName;
        fontPath = config.fontPath;

        visible = config.visible;

        calendarEnabled = config.calendarEnabled;
        clockEnabled = config.clockEnabled;
    }

    public void resolveStrings(Resources res, String packName) {
        label = IconRenderer.resolveString(label, res, packName);
        labelRes = IconRenderer.resolveString(labelRes, res, packName);
        subtitle = IconRenderer.resolveString(subtitle, res, packName);
        subtitleRes = IconRenderer.resolveString(subtitleRes, res, packName);
        fontPath = IconRenderer.resolveString(fontPath, res, packName);
    }

}
