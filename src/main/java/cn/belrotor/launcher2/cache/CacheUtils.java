package cn.belrotor.launcher2.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;

import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.ItemInfo;

/**
 * Serves item drawables from the memory cache, asking the icon provider for those it lacks.
 */
public class CacheUtils {
    private final ImageCache imageCache;
    private IconProvider provider;

    CacheUtils(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    public static File getDiskCacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static long getUsableSpace(File dir) {
        return dir.getUsableSpace();
    }

    public void setIconProvider(IconProvider provider) {
        this.provider = provider;
    }

    /** The cached drawable, else (unless load is false) one made from the provider's bitmap. */
    BindCallback getDrawable(Resources res, String key, ItemInfo item, boolean load) {
        BindCallback drawable = imageCache.get(key);
        if (drawable == null && load && provider != null) {
            Bitmap bitmap = provider.getItemBitmap(item);
            if (bitmap != null) {
                drawable = new BindCallback(res, bitmap);
                imageCache.put(key, drawable);
            }
        }
        return drawable;
    }
}
