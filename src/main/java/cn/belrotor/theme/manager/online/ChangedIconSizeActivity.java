package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.theme.manager.core.ThemeInitializer;

/**
 * Started after the icon size has changed: applies the theme again (the chosen one, else the
 * extra default_theme) so that it is read for the new size, then sends the extra pending_intent.
 */
public class ChangedIconSizeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeInitializer.initialize(this, ThemeManager.getInstance(this),
                getIntent().getStringExtra("default_theme"));
        PendingIntent next = getIntent().getParcelableExtra("pending_intent");
        if (next != null) {
            try {
                next.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
