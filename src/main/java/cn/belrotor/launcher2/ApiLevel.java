/*
 * Gives the device's Android API level from Build.VERSION.SDK_INT.
 */
package cn.belrotor.launcher2;

import android.os.Build;

public final class ApiLevel {
    public static int current() {
        return Build.VERSION.SDK_INT;
    }
}
