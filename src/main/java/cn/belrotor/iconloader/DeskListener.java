/*
 * Stores the dock attribute of a <Desk> start tag in image slot 17 of the shared ThemeConfig. A
 * later tag overwrites it, and a tag without dock changes nothing.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * <Desk dock="name">: the dock image, slot 17 (toolbar).
 */
final class DeskListener implements StartElementListener {
    final ThemeConfig themeConfig;

    DeskListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        String dock = attributes.getValue("dock");
        if (dock != null) {
            themeConfig.images[17] = dock;
        }
    }
}
