package cn.belrotor.launcher2.ui.ios;

import android.view.View;

/** Done of the widget settings: saves the page mode and closes the screen. */
public class WidgetSettingsDoneListener implements View.OnClickListener {
    private final WidgetSettings activity;

    public WidgetSettingsDoneListener(WidgetSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveMode();
        activity.finish();
    }
}
