/*
 * On a package-added broadcast, scans the app's private files folder for .apk files and deletes
 * each one whose archive names the package that was just installed. Other broadcasts do nothing.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Once a package is installed, deletes the downloaded APKs that held it.
 */
public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // A package broadcast carries a package: URI, so its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // listFiles gives null when the folder cannot be listed, hence the check before the
            // loop.
            File[] files = context.getFilesDir().listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".apk")) {
                        // Flags 0 reads only the archive's manifest; a file that cannot be parsed
                        // gives null and is kept.
                        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(f.getPath(), 0);
                        if (info != null && packageName.equals(info.packageName)) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }
}
