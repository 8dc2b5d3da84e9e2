package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Chooses the item lists (one per item class) to look at, by their first item.
 */
public interface TraversalPredicate {
    boolean matches(ItemInfo first);
}
