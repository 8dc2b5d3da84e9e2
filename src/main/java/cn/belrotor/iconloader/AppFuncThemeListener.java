package cn.belrotor.iconloader;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

/**
 * The root <Theme> of app_func_theme.xml is only logged.
 */
final class AppFuncThemeListener implements StartElementListener {

    @Override
    public void start(Attributes attributes) {
        Log.d(ThemeResourceParser.LOG_TAG, "app_func_theme:" + attributes.getLength());
    }
}
