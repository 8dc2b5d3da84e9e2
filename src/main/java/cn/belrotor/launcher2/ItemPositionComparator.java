package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemPositionComparator implements Comparator {

    final LauncherModel model;

    ItemPositionComparator(LauncherModel model) {
        this.model = model;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByPosition((AtomItemInfo) lhs,(AtomItemInfo) rhs);
    }

    /**
     * Items are ordered by screen, then by position: on one screen, positions 3 and 7 give -4.
     */
    public int compareByPosition(AtomItemInfo lhs,AtomItemInfo rhs) {
        if(lhs.getScreen() != rhs.getScreen())
            return lhs.getScreen() - rhs.getScreen();
        else
            return lhs.getPosition() - rhs.getPosition();
    }
}
