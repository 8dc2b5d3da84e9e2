package cn.belrotor.launcher2.cache;

import cn.belrotor.launcher2.ItemInfo;

/**
 * Chooses single items within the lists a TraversalPredicate let through.
 */
public interface ItemPredicate {
    boolean matches(ItemInfo item);
}
