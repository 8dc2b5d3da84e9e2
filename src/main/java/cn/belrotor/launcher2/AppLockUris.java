/*
 * Content URIs for the settings provider's applock path, differing only in the notify query value,
 * true or false.
 */
package cn.belrotor.launcher2;

import android.net.Uri;

public final class AppLockUris {
    public static final Uri notifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/applock?notify=true");
    static final Uri noNotifyUri = Uri.parse("content://"
            + "cn.belrotor.launcher7pro.settings" + "/applock?notify=false");
}
