package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.EditText;

/**
 * OK of the device-name dialog: the typed name is stored ("device_name", read again at the next
 * start) and shown in the row and the search page's title.
 */
class DeviceNameOkListener implements View.OnClickListener {
    final SearchPageSettings activity;
    final EditText nameField;

    DeviceNameOkListener(SearchPageSettings activity, EditText nameField) {
        this.activity = activity;
        this.nameField = nameField;
    }

    @Override
    public void onClick(View v) {
        activity.deviceName = nameField.getText().toString();
        activity.prefs.edit().putString("device_name", activity.deviceName).commit();
        activity.updateDeviceName();
    }
}
