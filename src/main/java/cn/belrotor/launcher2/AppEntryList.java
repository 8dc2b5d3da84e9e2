/*
 * Tracks the launchable activities of installed packages as SortableItem entries, and sorts the
 * results of package events into change lists. syncPackageEntries asks the package manager for the
 * MAIN/LAUNCHER activities of one package and adds each result to both activeEntries and
 * pendingEntries. It then retires the package's old entry into removedEntries when that entry's
 * component is no longer among the results. markPackageRemoved moves matching entries into
 * removedEntries, and markPackageHidden copies them into hiddenEntries. Removals are also deleted
 * from the shared ItemCache, and callers reset the lists with clearPendingEntries or
 * clearAllEntries.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.belrotor.launcher2.cache.ItemCache;

// Keeps the launchable activities of installed packages and records which
// entries were added, removed or changed by package updates.
class AppEntryList {
    /**
     * Cache that removed entries are deleted from, by their launch intent, in syncPackageEntries
     * and markPackageRemoved.
     */
    private ItemCache store;

    /** All known launchable entries. */
    public ArrayList activeEntries;

    /** Entries added by the latest package sync. */
    public ArrayList pendingEntries;

    /** Entries removed or marked unavailable by package changes. */
    public ArrayList removedEntries;

    /**
     * Entries given state 4 by markPackageHidden; they also stay in activeEntries.
     */
    public ArrayList hiddenEntries;

    public AppEntryList(ItemCache store) {
        // 200 is only the starting capacity of the two main lists, not a limit on their size.
        this.activeEntries = new ArrayList(200);
        this.pendingEntries = new ArrayList(200);
        this.removedEntries = new ArrayList();
        this.hiddenEntries = new ArrayList();
        this.store = store;
    }

    public void addActiveEntry(SortableItem entry) {
        // Duplicates are detected by ComponentName equality, so a second entry for the same
        // activity is dropped even if it is a different object.
        if (!containsComponent(activeEntries, entry.getComponentName())) {
            activeEntries.add(entry);
        }
    }

    public void addPendingEntry(SortableItem entry) {
        if (!containsComponent(pendingEntries, entry.getComponentName())) {
            pendingEntries.add(entry);
        }
    }

    /**
     * Only the pending list is reset; removed and hidden entries stay until clearAllEntries.
     */
    public void clearPendingEntries() {
        pendingEntries.clear();
    }

    public void clearAllEntries() {
        activeEntries.clear();
        pendingEntries.clear();
        removedEntries.clear();
        hiddenEntries.clear();
    }

    public int activeCount() {
        return activeEntries.size();
    }

    public SortableItem getActiveEntry(int index) {
        return (SortableItem) activeEntries.get(index);
    }

    public void syncPackageEntries(Context context, String packageName) {
        // Only the first active entry found for the package is compared against the fresh query
        // results below.
        SortableItem existing = findByPackage(activeEntries, packageName);
        List launchable = queryLaunchableActivities(context, packageName, true);
        boolean hadLauncher = false;

        if (launchable.size() > 0) {
            Iterator it = launchable.iterator();
            while (it.hasNext()) {
                ResolveInfo info = (ResolveInfo) it.next();
                SortableItem newEntry = new SortableItem(info);

                try {
                    File apk = new File(info.activityInfo.applicationInfo.sourceDir);
                    // If reading the APK path throws, for example when a field is null, the
                    // timestamp falls back to 0.
                    if (apk != null) {
                        newEntry.setLastModified(apk.lastModified());
                    }
                } catch (Exception ignored) {
                    newEntry.setLastModified(0L);
                }

                newEntry.setState(1);
                // If the component is already active, addActiveEntry keeps the old object, while
                // the new object still reaches pendingEntries when that list lacks it.
                addPendingEntry(newEntry);
                addActiveEntry(newEntry);

                // The old entry counts as still launchable when any returned activity has the same
                // component.
                if (existing != null && newEntry.getComponentName().equals(existing.getComponentName())) {
                    hadLauncher = true;
                }
            }
        }

        // This also covers an empty query: with no results, hadLauncher stays false and an
        // existing entry is retired with state 3.
        if (existing != null && !hadLauncher) {
            existing.setState(3);
            removedEntries.add(existing);
            store.removeAppByIntent(existing.getIntent());
            activeEntries.remove(existing);
        }
    }

    public void markPackageRemoved(String packageName) {
        List entries = activeEntries;
        // The loop runs from the end so that remove(i) does not shift entries not yet visited;
        // with [A, B, C], removing index 2 leaves indices 1 and 0 valid.
        for (int i = entries.size() - 1; i >= 0; i--) {
            SortableItem entry = (SortableItem) entries.get(i);
            if (packageName.equals(entry.getIntent().getComponent().getPackageName())) {
                entry.setState(3);
                removedEntries.add(entry);
                entries.remove(i);
                store.removeAppByIntent(entry.getIntent());
            }
        }
    }

    public boolean updatePackageFlags(Context context, String packageName) {
        List entries = activeEntries;
        SortableItem entry = null;
        // Searching from the end picks the last active entry of the package.
        for (int i = entries.size() - 1; i >= 0; i--) {
            SortableItem e = (SortableItem) entries.get(i);
            if (packageName.equals(e.getIntent().getComponent().getPackageName())) {
                entry = e;
                break;
            }
        }
        if (entry == null) {
            return false;
        }

        // The LAUNCHER category is not required here, so any MAIN activity of the package can
        // supply the flags.
        List launchable = queryLaunchableActivities(context, packageName, false);
        ComponentName component = entry.getIntent().getComponent();
        if (launchable.size() > 0) {
            Iterator it = launchable.iterator();
            while (it.hasNext()) {
                ResolveInfo info = (ResolveInfo) it.next();
                if (info.activityInfo.packageName.equals(component.getPackageName())) {
                    // System app that has not been updated
                    if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        entry.setSystemApp(true);
                        if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                            entry.setSystemApp(false);
                        }
                    } else {
                        entry.setSystemApp(false);
                    }
                    return true;
                }
            }
        }
        // Reached when no activity of the package was returned, and the entry's flag is then left
        // unchanged.
        return false;
    }

    /**
     * Entries are listed as hidden and get state 4, but they stay in activeEntries.
     */
    public void markPackageHidden(String packageName) {
        List entries = activeEntries;
        for (int i = entries.size() - 1; i >= 0; i--) {
            SortableItem entry = (SortableItem) entries.get(i);
            if (packageName.equals(entry.getIntent().getComponent().getPackageName())) {
                hiddenEntries.add(entry);
                entry.setState(4);
            }
        }
    }

    private static List queryLaunchableActivities(Context context, String packageName, boolean launcherOnly) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        if (launcherOnly) {
            intent.addCategory("android.intent.category.LAUNCHER");
        }
        intent.setPackage(packageName);
        List results = pm.queryIntentActivities(intent, 0);
        // A null result becomes an empty list, so callers can call size() and iterator() without a
        // check.
        return (results != null) ? results : new ArrayList();
    }

    private static boolean containsComponent(ArrayList list, ComponentName component) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // This is a linear scan, so each add costs time in proportion to the list size.
            if (((SortableItem) list.get(i)).getComponentName().equals(component)) {
                return true;
            }
        }
        return false;
    }

    private static SortableItem findByPackage(ArrayList list, String packageName) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SortableItem entry = (SortableItem) list.get(i);
            if (packageName.equals(entry.getComponentName().getPackageName())) {
                return entry;
            }
        }
        return null;
    }
}
