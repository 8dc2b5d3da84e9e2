package cn.belrotor.ioslikeui;

import android.widget.TextView;

import mobi.ralvoto.launcher7pro.R;

/** Shows or hides the check mark at the end of a row's title. */
public class ItemViewHelper {
    public static void setChecked(TextView header, boolean checked) {
        header.setCompoundDrawablesWithIntrinsicBounds(0, 0, checked ? R.drawable.ios_check : 0, 0);
    }
}
