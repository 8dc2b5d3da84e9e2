/*
 * Handles one appfilter <item> start tag. It cuts the component out of "ComponentInfo{...}",
 * parses it, and appends it to the themeConfig.icons list stored under the drawable name, creating
 * that list on first use.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.sax.StartElementListener;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * <item component="ComponentInfo{pkg/cls}" drawable="name"/>: the drawable is the icon of the
 * component. Items with the same drawable share one list.
 */
final class AppFilterItemListener implements StartElementListener {
    final ThemeConfig themeConfig;

    AppFilterItemListener(ThemeConfig themeconfig) {
        themeConfig = themeconfig;
    }

    @Override
    public void start(Attributes attributes) {
        String component = attributes.getValue("component");
        String drawable = attributes.getValue("drawable");
        // An item without both attributes is ignored.
        if (component == null || drawable == null) {
            return;
        }
        int start = component.indexOf('{');
        int end = component.lastIndexOf('}');
        // Without a matching pair of braces, the whole value is parsed as is, e.g. "pkg/cls".
        if (start >= 0 && end > start) {
            component = component.substring(start + 1, end);
        }
        ComponentName cn = ComponentName.unflattenFromString(component);
        // A value that does not parse, such as one without "/", adds nothing.
        if (cn != null) {
            List list = (List) themeConfig.icons.get(drawable);
            if (list == null) {
                list = new ArrayList();
                themeConfig.icons.put(drawable, list);
            }
            list.add(cn);
        }
    }
}
