/*
 * Shows a confirmation dialog through IosLikeDialogBuilder, whose buttons each dismiss the dialog
 * before calling their listener.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.launcher7pro.R;

/** Asks to confirm: OK calls onConfirm, cancel calls onCancel. */
public class ConfirmDialogHelper {
    public static void show(Context context, String message, String title, View.OnClickListener onConfirm,
            View.OnClickListener onCancel) {
        // Either listener may be null; that button then only closes the dialog.
        new IosLikeDialogBuilder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok_button, onConfirm)
                .setNegativeButton(R.string.cancel_button, onCancel).show();
    }
}
