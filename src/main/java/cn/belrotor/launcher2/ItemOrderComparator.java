package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemOrderComparator implements Comparator {
	final ModelLoader owner;
	
	ItemOrderComparator(ModelLoader loader) {
		owner = loader;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareItems((ItemInfo) lhs, (ItemInfo) rhs);
	}

	/**
	 * Desktop items come first, ordered by screen and then cell; other items compare equal.
	 */
	public int compareItems(ItemInfo item1, ItemInfo item2) {
		int ret = 1;
		// only desktop items (container -100) are ordered, by screen and then cell
		if (item1.getContainer() == -100L && item2.getContainer() == -100L) {
			if (item1.getScreen() <= item2.getScreen()) {
				if (item1.getScreen() == item2.getScreen()) {
					ret = Integer.compare(item1.getPosition(), item2.getPosition());
				} else {
					ret = -1;
				}
			}
		} else {
			ret = (item1.getContainer() == -100L ? 0 : 1) - (item2.getContainer() == -100L ? 0 : 1);
		}
		return ret;
	}
}
