package cn.belrotor.launcher2;

import java.util.ArrayList;

/**
 * Told when new items were inserted into the favorites table.
 */
public interface ItemSaveListener {
    void onItemsSaved(ArrayList items);
}
