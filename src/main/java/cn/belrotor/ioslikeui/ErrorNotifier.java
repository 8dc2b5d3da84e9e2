package cn.belrotor.ioslikeui;

import android.content.Context;
import android.widget.Toast;

import mobi.ralvoto.launcher7pro.R;

/**
 * Tells the user that something went wrong.
 */
public final class ErrorNotifier {
    public static void show(Context context) {
        Toast.makeText(context, R.string.error_notice, Toast.LENGTH_SHORT).show();
    }
}
