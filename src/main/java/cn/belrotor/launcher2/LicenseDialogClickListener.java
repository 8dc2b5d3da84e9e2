package cn.belrotor.launcher2;

import android.view.View;

import cn.belrotor.launcher2.util.BitmapScaler;

class LicenseDialogClickListener implements View.OnClickListener{
    final LicenseResultHandler owner;

    LicenseDialogClickListener(LicenseResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Exits the app first, then calls BitmapScaler.clearCache.
        this.owner.application.exitApp();
        BitmapScaler.clearCache();
    }
}
