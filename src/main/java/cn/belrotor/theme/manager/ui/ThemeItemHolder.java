package cn.belrotor.theme.manager.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one gallery item.
 */
class ThemeItemHolder {
    ImageView thumbnail;
    ImageView badge;
    TextView title;
}
