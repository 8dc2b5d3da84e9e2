package cn.belrotor.launcher2.ui.ios;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads the icons an item's design names: an image file, or one of the app's drawables.
 */
public final class IconFactory {
    public static Bitmap loadByPath(LauncherApplication app, String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadByName(LauncherApplication app, String name) {
        if (name.length() > 1 && name.charAt(1) == ':' && Character.isDigit(name.charAt(0))) {
            return loadIcon(app, name.substring(2), name.charAt(0) - '0'); // built by buildIconPath
        }
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(app.getResources(), id);
    }

    /** The stored name of a picked icon: its kind (0 a theme icon, 1 an app's component, 2 an image file), ':', its value. */
    public static String buildIconPath(String value, int type) {
        return type + ":" + value;
    }

    /** The icon of a picked value of that kind (see buildIconPath); null when it can't be had. */
    public static Bitmap loadIcon(Context context, String value, int type) {
        if (type == 0) {
            return ThemeManager.getInstance(context).loadBackground(value);
        } else if (type == 1) {
            try {
                return BitmapScaler.drawableToBitmap(context.getPackageManager()
                        .getActivityIcon(ComponentName.unflattenFromString(value)));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(value);
    }

    /** A picked image as a file of the app (the Uri's content copied), so that it stays readable. */
    public static File resolveRealPath(Context context, Uri uri) {
        File file = new File(context.getDir("icons", Context.MODE_PRIVATE), System.currentTimeMillis() + ".png");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
