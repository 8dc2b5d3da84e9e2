package cn.belrotor.ioslikeui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import mobi.ralvoto.launcher7pro.R;

/**
 * Base of the settings screens: a title bar (back button, title, right button) above a scrolling
 * column that the screen fills in initViews() or onCreateSettings().
 */
public abstract class AbsSettingsActivity extends MultiLanguageBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private Button rightButton;
    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ios_settings);
        titleView = (TextView) findViewById(R.id.settings_title);
        content = (LinearLayout) findViewById(R.id.settings_content);
        rightButton = (Button) findViewById(R.id.buttonRight);
        findViewById(R.id.buttonLeft).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setText(getTitle());
        initViews();
        onCreateSettings();
    }

    /** Shows the rows again as they are now, e.g. with what a sub-screen has returned. */
    @Override
    protected void onResume() {
        super.onResume();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof IosLikeListContainer) {
                ((IosLikeListContainer) content.getChildAt(i)).refresh();
            }
        }
    }

    protected void initViews() {
    }

    protected void onCreateSettings() {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonLeft) {
            finish();
        }
    }

    public Button getRightButton() {
        return rightButton;
    }

    public void setRightButton(boolean visible, String text, View.OnClickListener l) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        rightButton.setText(text);
        rightButton.setOnClickListener(l);
    }

    public void addView(View view) {
        content.addView(view);
    }

    /** A view that fills the screen under the title bar in place of the scrolling column (a grid). */
    public void addLinearView(View view) {
        View scroll = (View) content.getParent();
        scroll.setVisibility(View.GONE);
        ((ViewGroup) scroll.getParent()).addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** A view at the end of the scrolling column. */
    public void addFooterView(View view, LinearLayout.LayoutParams params) {
        content.addView(view, params);
    }
}
