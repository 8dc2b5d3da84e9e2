/*
 * Appends every attribute value of an <iconback> start tag to themeConfig.backgrounds, whatever
 * the attribute names. Each repeated tag keeps adding, so duplicates accumulate.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * <iconback img1="a" img2="b" .../>: every image becomes an icon frame (backgrounds).
 */
final class IconBackListener implements StartElementListener {
    final ThemeConfig themeConfig;

    IconBackListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        for (int i = 0; i < attributes.getLength(); i++) {
            themeConfig.backgrounds.add(attributes.getValue(i));
        }
    }
}
