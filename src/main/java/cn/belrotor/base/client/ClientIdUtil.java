package cn.belrotor.base.client;

import android.content.Context;
import android.provider.Settings;

/**
 * The id the launcher's web pages know this device by.
 */
public final class ClientIdUtil {
    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
