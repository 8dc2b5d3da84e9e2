package cn.belrotor.launcher2;

import android.content.Context;

/**
 * The order of launchable items; ItemComparator turns it into a Comparator.
 */
public abstract class AbstractItemSorter {
    final Context context;

    public AbstractItemSorter(Context context) {
        this.context = context;
    }

    protected abstract int compareItems(Context context, LaunchableItem a, LaunchableItem b);
}
