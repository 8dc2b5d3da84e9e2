package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/** A tap on an icon of the grid returns it under the screen's key and closes the screen. */
abstract class IconPickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;

    IconPickListener(Activity activity) {
        this.activity = activity;
    }

    /** The launching intent, with the picked icon put on it. */
    abstract Intent putChoice(int position);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.setResult(Activity.RESULT_OK, putChoice(position));
        activity.finish();
    }
}
