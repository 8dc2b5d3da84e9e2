package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * The theme image name last loaded for each component, and string lookups in theme packages.
 */
public class ComponentIconCache {
    static final Map cache = new HashMap();

    /**
     * Null when the current theme has drawn no image of its own for the component.
     */
    public static String getThemeIconName(ComponentName component) {
        synchronized (cache) {
            return (String) cache.get(component);
        }
    }

    static String getString(String name, String packageName, Resources res) {
        int id = res.getIdentifier(name, "string", packageName);
        return id != 0 ? res.getString(id) : null;
    }

    static String[] getStringArray(String name, String packageName, Resources res) {
        int id = res.getIdentifier(name, "array", packageName);
        return id != 0 ? res.getStringArray(id) : null;
    }
}
