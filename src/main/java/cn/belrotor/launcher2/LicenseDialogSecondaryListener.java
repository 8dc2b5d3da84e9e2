package cn.belrotor.launcher2;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** The licence dialog's second button: opens the app's store page, then leaves as the first does. */
class LicenseDialogSecondaryListener implements View.OnClickListener {
    final LicenseResultHandler owner;

    LicenseDialogSecondaryListener(LicenseResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        LauncherApplication app = owner.application;
        app.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://3g.appstore.example/zhcn/apps/app-info?pack_name=" + app.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        new LicenseDialogClickListener(owner).onClick(view);
    }
}
