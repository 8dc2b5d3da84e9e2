/*
 * Interface that adds no columns beyond the BaseColumns ones it extends.
 */
package cn.belrotor.launcher2;

import android.provider.BaseColumns;

interface FavoritesColumns extends BaseColumns {
}
