package cn.belrotor.launcher2;

import java.util.Comparator;

class ItemOrderComparator implements Comparator {
	final ModelLoader owner;
	
	ItemOrderComparator(ModelLoader loader) {
		owner = loader;
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareItems((ItemInfo) obj, (ItemInfo) obj1);
	}

	/**
	 * Two desktop items at the same screen and cell still compare as -1, and any non-desktop item
	 * compares as 0.
	 */
	public int compareItems(ItemInfo item1, ItemInfo item2) {
		int ret = 1;
		// only desktop items (container -100) are ordered, by screen and then cell
		if (item1.getContainer() == -100L && item2.getContainer() == -100L) {
			if (item1.getScreen() <= item2.getScreen()) {
				if (item1.getScreen() == item2.getScreen()) {
					if (item1.getCell() <= item2.getCell())
						ret = -1;
				} else {
					ret = -1;
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}
}
