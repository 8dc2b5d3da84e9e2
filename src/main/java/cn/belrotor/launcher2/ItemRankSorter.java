/*
 * Orders launchable items for AbstractItemSorter, putting every unpinned item before every pinned
 * one.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public class ItemRankSorter extends AbstractItemSorter {
    public ItemRankSorter(Context context) {
        super(context);
    }

    @Override
    protected int compareItems(Context context, LaunchableItem a, LaunchableItem b) {
        // Within one group the lower rank comes first: ranks 3 and 7 give -4.
        if (a.isPinned() && b.isPinned()) {
            return a.getRank() - b.getRank();
        } else if (a.isPinned()) {
            return 1;
        } else if (b.isPinned()) {
            return -1;
        } else {
            return a.getRank() - b.getRank();
        }
    }
}
