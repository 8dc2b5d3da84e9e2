/*
 * Content URIs for the settings provider's favorites path; SaveNewItemsTask inserts new items
 * through the no-notify form.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class FavoritesUris implements FavoritesColumns {
    public static final Uri notifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/favorites?notify=true");
    static final Uri noNotifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/favorites?notify=false");

    /**
     * Builds the row URI; for example, id 12 with notify true gives .../favorites/12?notify=true.
     */
    static Uri favoriteUri(long id, boolean notify) {
        return Uri.parse("content://" + "cn.belrotor.launcher7pro.settings"
                + "/favorites" + "/" + id + "?notify=" + notify);
    }
}
