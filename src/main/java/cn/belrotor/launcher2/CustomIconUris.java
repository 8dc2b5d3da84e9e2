/*
 * Content URIs for the settings provider's customicon path, in fixed notify and no-notify forms
 * and as per-row URIs.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class CustomIconUris implements BaseColumns {
    static final Uri notifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/customicon?notify=true");
    static final Uri noNotifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/customicon?notify=false");

    /**
     * Builds the row URI; for example, id 5 with notify false gives .../customicon/5?notify=false.
     */
    static Uri customIconUri(long id, boolean notify) {
        return Uri.parse("content://" + "cn.belrotor.launcher7pro.settings"
                + "/customicon" + "/" + id + "?notify=" + notify);
    }
}
