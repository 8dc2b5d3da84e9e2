/*
 * Content URIs for the settings provider's userclicks path, in forms whose notify query value is
 * true or false.
 */
package cn.belrotor.launcher2;

import android.net.Uri;
import android.provider.BaseColumns;

final class UserClickUris implements BaseColumns {
    static final Uri notifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/userclicks?notify=true");
    static final Uri noNotifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/userclicks?notify=false");
}
