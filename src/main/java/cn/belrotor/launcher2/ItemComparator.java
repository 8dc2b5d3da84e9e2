/*
 * Orders launchable items by the sorter's rule, and when the sorter finds two items equal, by
 * their labels under Chinese-locale collation.
 */
package cn.belrotor.launcher2;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class ItemComparator implements Comparator {
    final AbstractItemSorter sorter;

    ItemComparator(AbstractItemSorter sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((LaunchableItem) lhs,(LaunchableItem) rhs);
    }

    public int compareItems(LaunchableItem lhs, LaunchableItem rhs) {
        // The arguments go in as (rhs, lhs), so the sorter's order is reversed here: whatever the
        // sorter ranks first ends up last.
        int result = sorter.compareItems(sorter.context,  rhs,lhs);
        if(result == 0) {
            // Only ties reach this point; labels are then compared in ascending collation order.
            Collator collator = Collator.getInstance(Locale.CHINA);

            if(collator != null) {
                result = collator.compare(lhs.getLabel(), rhs.getLabel());
            }else{
                result = lhs.getLabel().compareTo(rhs.getLabel());
            }
        }

        return result;
    }

}
