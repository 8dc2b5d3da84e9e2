/*
 * Puts only the img1 attribute of an <iconupon> start tag into image slot 1, ignoring any other
 * images. A later tag overwrites it.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * <iconupon img1="a"/>: the image drawn over icons, slot 1 (icbk_glass_cover).
 */
final class IconUponListener implements StartElementListener {
    final ThemeConfig themeConfig;

    IconUponListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        String img = attributes.getValue("img1");
        if (img != null) {
            themeConfig.images[1] = img;
        }
    }
}
