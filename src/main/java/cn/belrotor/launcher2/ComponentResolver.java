package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.iconloader.IconResolver;

/**
 * Finds the component an item's intent starts and the stock-app slot of a component.
 */
public final class ComponentResolver {
    /** Nothing to prepare: every lookup asks the package manager. */
    public static void init(Context ctx) {
    }

    /** Built-in shortcuts of other item classes are made by CustomIntentHelper; none here. */
    public static String getItemClassName(Intent intent) {
        return null;
    }

    /** The components of every launchable activity. */
    public static ArrayList getComponents(Context ctx) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List infos = ctx.getPackageManager().queryIntentActivities(main, 0);
        ArrayList components = new ArrayList();
        for (Object o : infos) {
            ResolveInfo info = (ResolveInfo) o;
            components.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        return components;
    }

    public static ComponentName resolveComponent(LauncherApplication app, Intent intent) {
        if (intent == null) {
            return null;
        }
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * The stock-app slot whose default component has this class name, or -1.
     */
    public static int lookup(String className) {
        try {
            for (int i = 0; ; i++) {
                if (IconResolver.getDefaultComponent(i).getClassName().equals(className)) {
                    return i;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }
}
