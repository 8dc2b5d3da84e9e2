/*
 * Logs the attribute count of each <AppIcon> start tag; nothing is stored in the theme.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

/**
 * <AppIcon> of app_func_theme.xml is only logged.
 */
final class AppIconListener implements StartElementListener {

    @Override
    public void start(Attributes attributes) {
        Log.d(ThemeResourceParser.LOG_TAG, "AppIcon:" + attributes.getLength());
    }
}
