/*
 * Handles the start of a preview element under the theme root of themecfg.xml. Attribute values,
 * taken by position and not by name, fill images[18] and the previews list of the shared
 * ThemeConfig, and every attribute is then logged.
 */
package cn.belrotor.iconloader;

import android.sax.StartElementListener;
import android.util.Log;

import org.xml.sax.Attributes;

final class PreviewListener
    implements StartElementListener
{

    final ThemeConfig themeConfig;

    PreviewListener(ThemeConfig themeconfig)
    {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes)
    {
        int count = attributes.getLength();
        if(count > 0)
        {
            // Value 0 always lands in images[18]; e.g. three attributes v0, v1, v2 give images[18]
            // = v0 and previews v1, v2.
            themeConfig.images[18] = attributes.getValue(0);
            // A single attribute is both the thumbnail and the preview; otherwise the rest are previews
            if(count == 1)
            {
                themeConfig.previews.add(attributes.getValue(0));
            } else
            {
                for(int j = 1; j < count; j++)
                    themeConfig.previews.add(attributes.getValue(j));

            }
        }
        Log.d(ThemeResourceParser.LOG_TAG, (new StringBuilder("preview:")).append(count).toString());
        for(int k = 0; k < count; k++)
            Log.d(ThemeResourceParser.LOG_TAG, (new StringBuilder("  ")).append(attributes.getLocalName(k)).append(":").append(attributes.getValue(k)).toString());

    }
}
