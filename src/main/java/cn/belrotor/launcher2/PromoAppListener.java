/*
 * Receives status changes and progress values for a promoted item.
 */
package cn.belrotor.launcher2;

public interface PromoAppListener {
    void onStatusChanged(ItemInfo item, int status);
    void onProgressChanged(ItemInfo item, int progress);

}
