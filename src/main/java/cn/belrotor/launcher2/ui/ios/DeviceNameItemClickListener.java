package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

/**
 * The device-name row of the search settings opens the name dialog.
 */
class DeviceNameItemClickListener implements AdapterView.OnItemClickListener {
    final SearchPageSettings activity;

    DeviceNameItemClickListener(SearchPageSettings activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.showDeviceNameDialog();
    }
}
