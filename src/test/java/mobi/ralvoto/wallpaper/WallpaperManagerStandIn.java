package mobi.ralvoto.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the system's WallpaperManager in tests: Robolectric 4.18.1's own shadow names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so WallpaperManager can't even
 * load with it. Use with @Config(shadows = WallpaperManagerStandIn.class); it keeps the bitmap set.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerStandIn {
    public static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = fullImage;
        return 1;
    }
}
