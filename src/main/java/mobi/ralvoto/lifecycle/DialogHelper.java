/*
 * Every life-cycle and licence dialog goes through the private show, which fills in one layout,
 * sets up both buttons, picks the window type by API level and then shows the dialog.
 */
package mobi.ralvoto.lifecycle;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import mobi.ralvoto.launcher7pro.R;

/**
 * The life-cycle and licence dialogs: a message and up to two buttons. Each is given an
 * Application context, so it opens as an overlay window. A button closes the dialog, then runs
 * its listener.
 */
public class DialogHelper {
    public static void showOptionDialog(Context context, View.OnClickListener start, View.OnClickListener open) {
        show(context, R.string.lifecycle_option_message, R.string.lifecycle_start, start, R.string.lifecycle_open_store, open);
    }

    public static void showNormalDialog(Context context, View.OnClickListener later, View.OnClickListener retry) {
        show(context, R.string.lifecycle_normal_message, R.string.lifecycle_later, later, R.string.lifecycle_retry, retry);
    }

    public static void showFreeDialog(Context context, View.OnClickListener later, View.OnClickListener retry) {
        show(context, R.string.lifecycle_free_message, R.string.lifecycle_later, later, R.string.lifecycle_retry, retry);
    }

    /**
     * Shows an OK-only notice: a second text of 0 makes bindButton remove that button, and the
     * null listener means OK only closes the dialog.
     */
    public static void show(Context context) {
        show(context, R.string.license_allowed_message, android.R.string.ok, null, 0, null);
    }

    public static void showLicenseDialog(Context context, View.OnClickListener exit, View.OnClickListener buy) {
        show(context, R.string.license_refused_message, R.string.license_exit, exit, R.string.license_buy, buy);
    }

    private static void show(Context context, int message, int first, View.OnClickListener firstListener,
            int second, View.OnClickListener secondListener) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.lifecycle_dialog);
        // Back and outside touches can't close it, so the user must press one of the buttons.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.lifecycle_message)).setText(message);
        bindButton(dialog, R.id.lifecycle_first, first, firstListener);
        bindButton(dialog, R.id.lifecycle_second, second, secondListener);
        // An Application context has no activity window token, so a system-level type is needed;
        // from Android O (API 26) that must be TYPE_APPLICATION_OVERLAY, and before it TYPE_PHONE
        // is used.
        dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        dialog.show();
    }

    private static void bindButton(final Dialog dialog, int id, int text, final View.OnClickListener listener) {
        Button button = (Button) dialog.findViewById(id);
        // A text id of 0 marks an unused button; GONE also frees its space in the layout, while
        // INVISIBLE would keep it.
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first means the listener runs with the dialog already gone, so it can
                // open another dialog without stacking on this one.
                dialog.dismiss();
                // With a null listener the button just closes the dialog.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }
}
