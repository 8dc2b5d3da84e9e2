/*
 * Declares the read accessors for an item's id, pinned flag, density, label and rank.
 */
package cn.belrotor.launcher2;

import android.content.Context;

public interface LaunchableItem {
    long getId();

    boolean isPinned();

    double getDensity(Context context);

    String getLabel();

    int getRank();
}
