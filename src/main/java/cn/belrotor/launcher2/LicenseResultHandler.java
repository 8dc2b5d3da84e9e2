/*
 * Reacts to a license check result. It refreshes the license client first, then acts on the result
 * code: 0 shows a dialog and releases the launcher's bitmaps. Codes 1 and 2 show the license
 * dialog when a launcher exists, or else stop the alarm submit service and clear the bitmap cache.
 * Other codes get only the refresh.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.launcher2.util.BitmapScaler;
import mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseResultListener;
import mobi.ralvoto.lifecycle.DialogHelper;

class LicenseResultHandler implements LicenseResultListener{

    final LauncherApplication application;

    LicenseResultHandler(LauncherApplication application) {
        this.application = application;
    }

    @Override
	public void onLicenseResult(Context context, int result, int method, int licenseType) {
		
		// Runs for every result, including codes the switch ignores.
		application.licenseClient.refresh();

        switch (result) {
            case 0:
                DialogHelper.show(context);
                BitmapScaler.release(application.launcher);
                break;
            case 1:
            case 2:
                // A null launcher takes the branch below, which shows no dialog and cleans up
                // directly.
                if (application.launcher != null) {
                    DialogHelper
                            .showLicenseDialog(
                                    context,
                                    new LicenseDialogClickListener(LicenseResultHandler.this),
                                    new LicenseDialogSecondaryListener(LicenseResultHandler.this));
                } else {
                    // The stopService call and the stop broadcast are both skipped when no alarm
                    // submit service has been recorded.
                    if (application.alarmSubmitService != null) {
                        Intent alarmService = new Intent(application,
                                UDAlarmSubmitService.class);
                        application.stopService(alarmService);
                        Intent stopAlarmIntent = new Intent();
                        // The broadcast carries only this action and no extras.
                        stopAlarmIntent.setAction(Launcher.stopAlarmAction);
                        application.sendBroadcast(stopAlarmIntent);
                    }
                    BitmapScaler.clearCache();
                }
                break;
        }
	}
}
