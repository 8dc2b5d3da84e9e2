/*
 * Puts the image attribute of a <Foldericon> start tag into image slot 3 of the shared
 * ThemeConfig. A later tag overwrites it, and a missing image changes nothing.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

/**
 * <Foldericon image="name"/>: the folder icon, slot 3 (icon_folder).
 */
final class FolderIconListener implements StartElementListener {
    final ThemeConfig themeConfig;

    FolderIconListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        String image = attributes.getValue("image");
        if (image != null) {
            themeConfig.images[3] = image;
        }
    }
}
