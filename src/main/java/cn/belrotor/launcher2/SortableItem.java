package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * One launchable activity of an installed package. state is 1 when added or updated, 3 when
 * removed and 4 when its package became unavailable. Home-screen items (ItemInfo) are sortable
 * items too, by their title: ItemTitleComparator orders both by their sort key.
 */
public class SortableItem {
    private final ResolveInfo info;
    private final ComponentName componentName;
    private final Intent intent;
    private String title;
    private long lastModified;
    private int state;
    private boolean systemApp;

    /** A home-screen item: no activity of its own. */
    SortableItem() {
        info = null;
        componentName = null;
        intent = null;
    }

    public SortableItem(ResolveInfo info) {
        this.info = info;
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public Intent getIntent() {
        return intent;
    }

    /** The activity's label, read once. */
    public String loadTitle(PackageManager pm) {
        if (title == null) {
            CharSequence label = info.loadLabel(pm);
            title = label != null ? label.toString() : componentName.getClassName();
        }
        return title;
    }

    public String getSortKey() {
        return title;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }
}
