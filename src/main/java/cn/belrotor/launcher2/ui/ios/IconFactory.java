package cn.belrotor.launcher2.ui.ios;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.belrotor.launcher2.LauncherApplication;

/**
 * Loads the icons an item's design names: an image file, or one of the app's drawables.
 */
public final class IconFactory {
    public static Bitmap loadByPath(LauncherApplication app, String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap loadByName(LauncherApplication app, String name) {
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(app.getResources(), id);
    }
}
