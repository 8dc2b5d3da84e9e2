/*
 * Click handler passed first to the license dialog by LicenseResultHandler; it clears the bitmap
 * cache and then exits the application.
 */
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
        // Clears the BitmapScaler cache first: exitApp ends the process.
        BitmapScaler.clearCache();
        this.owner.application.exitApp();
    }
}
