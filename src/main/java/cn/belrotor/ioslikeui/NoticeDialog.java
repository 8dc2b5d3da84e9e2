package cn.belrotor.ioslikeui;

import android.content.Context;

import mobi.ralvoto.launcher7pro.R;

/**
 * Tells that a function needs a launcher plugin, with one OK button.
 */
public class NoticeDialog {
    public static void show(Context context) {
        new IosLikeDialogBuilder(context).setTitle(R.string.notice_title)
                .setMessage(context.getString(R.string.notice_plugin_needed))
                .setPositiveButton(R.string.ok_button, null).show();
    }
}
