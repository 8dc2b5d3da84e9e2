/*
 * Reads the factor attribute of the scale element in appfilter.xml into info.clipScale; when it is
 * absent or fails to parse, clipScale keeps its earlier value, and the raw factor, possibly null,
 * is logged either way.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class ScaleListener
    implements StartElementListener
{

    final ThemeConfig themeConfig;

    ScaleListener(ThemeConfig themeconfig)
    {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes)
    {
        String factor = attributes.getValue("factor");
        if(factor != null)
            try
            {
                themeConfig.info.clipScale = Float.parseFloat(factor);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        Log.d(ThemeResourceParser.LOG_TAG, (new StringBuilder("scale:factor-")).append(factor).toString());
    }
}
