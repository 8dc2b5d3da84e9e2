package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** The effect row of the widget settings opens the effect list at the current effect. */
public class EffectItemClickListener implements AdapterView.OnItemClickListener {
    private final WidgetSettings activity;

    public EffectItemClickListener(WidgetSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, WidgetEffectSettings.class);
        intent.putExtra("widget_effect_position", activity.effectPosition);
        activity.startActivityForResult(intent, 0);
    }
}
