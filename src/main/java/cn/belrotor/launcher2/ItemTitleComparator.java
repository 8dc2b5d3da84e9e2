/*
 * Orders sortable items by their sort keys, handing the key comparison to LauncherModel's shared
 * titleComparator.
 */
package cn.belrotor.launcher2;

import java.util.Comparator;

final class ItemTitleComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareByKey((SortableItem)o1, (SortableItem)o2);
	}
	public final int compareByKey(SortableItem lhs, SortableItem rhs) {
		return LauncherModel.titleComparator.compare(lhs.getSortKey(), rhs.getSortKey());
	}
};
