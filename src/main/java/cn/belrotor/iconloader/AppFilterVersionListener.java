package cn.belrotor.iconloader;

import android.sax.EndTextElementListener;
import android.util.Log;

/**
 * The <version> of appfilter.xml is only logged.
 */
final class AppFilterVersionListener implements EndTextElementListener {

    @Override
    public void end(String version) {
        Log.d(ThemeResourceParser.LOG_TAG, "appfilter version:" + version);
    }
}
