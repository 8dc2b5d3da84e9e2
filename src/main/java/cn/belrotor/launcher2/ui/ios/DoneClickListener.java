package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** Done of the browser shortcut settings: closes the screen. */
public class DoneClickListener implements View.OnClickListener {
    private final SettingsBrowserShortcutActivity activity;

    public DoneClickListener(SettingsBrowserShortcutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
