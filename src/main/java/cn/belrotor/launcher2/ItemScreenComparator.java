/*
 * Orders items by screen number only, so items on one screen compare equal; for example, screens 2
 * and 5 give -3.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemScreenComparator implements Comparator {

    final LauncherModel model;

    ItemScreenComparator(LauncherModel model) {
        this.model = model;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByScreen((AtomItemInfo) lhs,(AtomItemInfo) rhs);
    }

    public int compareByScreen(AtomItemInfo lhs,AtomItemInfo rhs) {
        return lhs.getScreen() - rhs.getScreen();
    }

}
