package cn.belrotor.launcher2;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

// Shows the tips the hub hands to the home screen (LauncherHandler message 22).
class HubController {
    void addItems(List tips, Launcher launcher) {
        Toast.makeText(launcher, TextUtils.join("\n", tips), Toast.LENGTH_LONG).show();
    }
}
