package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** OK of the grid change confirmation: saves the font and icon settings. */
public class SaveSettingsListener implements View.OnClickListener {
    private final FontAndIconSettings activity;

    public SaveSettingsListener(FontAndIconSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveSettings();
    }
}
