/*
 * Gives the ANDROID_ID that RequestParams reads as this device's identifier.
 */
package cn.belrotor.launcher2;

import android.content.Context;

import mobi.ralvoto.lifecycle.common.RequestParams;

/**
 * Identifies this device: its ANDROID_ID.
 */
public class DeviceInfo {
    public static String getIdentifier(Context context) {
        return RequestParams.getAndroidId(context);
    }
}
