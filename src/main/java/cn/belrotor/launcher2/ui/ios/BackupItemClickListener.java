package cn.belrotor.launcher2.ui.ios;

import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingsItem;

// A row of the backup list: "backup" stores the home screen (message 18), the other row restores
// it (message 17).
class BackupItemClickListener implements AdapterView.OnItemClickListener {
    final IconSortActivity activity;

    BackupItemClickListener(IconSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = ((SettingsItem) parent.getItemAtPosition(position)).getKey();
        activity.pendingMessage = activity.handler.obtainMessage("backup".equals(key) ? 18 : 17);
        activity.sendMessageAndLaunch(activity.pendingMessage);
    }
}
