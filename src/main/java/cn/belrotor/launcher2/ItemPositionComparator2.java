package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemPositionComparator2 implements Comparator {

    final LauncherModel model;

    ItemPositionComparator2(LauncherModel model) {
        this.model = model;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByPosition((AtomItemInfo) lhs,(AtomItemInfo) rhs);
    }

    /**
     * Items on different screens compare equal. On one screen, positions 3 and 7 give -4.
     */
    public int compareByPosition(AtomItemInfo lhs,AtomItemInfo rhs) {
        if(lhs.getScreen() != rhs.getScreen())
            return 0;
        else
            return lhs.getPosition() - rhs.getPosition();
    }
}
