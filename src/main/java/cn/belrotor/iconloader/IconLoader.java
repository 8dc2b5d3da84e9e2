/*
 * Finds wallpapers in installed theme packages and decodes theme images down to a bounded size.
 * loadWallpapers loads each package of the first theme type as a ThemeSet and appends a
 * WallpaperRef for each named wallpaper that has a resource (and, with filter, a small variant).
 * It releases each set and stops early once reset clears the volatile running flag. getDrawable
 * and openStream turn a WallpaperRef back into image data through a per-package Resources cache.
 * decodeSampled reads the image bounds first, picks an inSampleSize through computeSampleRatio and
 * calculateSampleSize, then decodes from the marked start of the same buffered stream.
 */
package cn.belrotor.iconloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

public class IconLoader {
    static final String TAG = IconLoader.class.getName();

    /**
     * loadWallpapers sets this on entry and checks it after each name and each package. reset()
     * clears it so a load in progress stops early; a reset() made before loadWallpapers starts has
     * no effect.
     */
    private static volatile boolean running = false;
    /**
     * Keyed by package name with weak keys, so an entry can be dropped once its key string is no
     * longer referenced elsewhere; getResources then asks PackageManager again.
     */
    private static WeakHashMap resourcesCache = new WeakHashMap();

    public static void reset() {
        running = false;
    }

    /**
     * Appends to outList without clearing it first; callback may be null.
     */
    public static void loadWallpapers(Context context, PackageManager pm, List outList, LoadCallback callback, boolean filter) {
        ThemeManager manager;

        running = true;
        manager = ThemeManager.getInstance(context);

        // Runs only for index 0, so only packages of themeTypes[0] are scanned.
        for (int pkgType = 0; pkgType < 1; pkgType++) {
            List pkgNames = ThemeManager.getThemePackages(context, pm, ThemeManager.themeTypes[pkgType]);

            for (String pkgName : (List<String>) pkgNames) {
                ThemeSet set = manager.loadThemeSet(pkgName, pkgType);
                
                // A set that is null, not ready, or lacks names or resources adds nothing and
                // reports no progress.
                if (set != null && set.isReady()) {
                    List names = set.wallpaperNames;
                    Resources resources = set.resources;

                    if (names != null && resources != null) {
                        for (String name : (List<String>) names) {
                            int id = set.getResourceId(name);
                            if (id != 0) {
                                // For a name "sky" the small variant is looked up as "sky_small";
                                // a zero id means there is none, and the WallpaperRef keeps 0.
                                int smallId = set.getResourceId(name + "_small");

                                // with filter set, only wallpapers that have a small variant are kept
                                if (smallId != 0 || filter == false) {
                                    outList.add(new WallpaperRef(set.packageName, id, smallId));
                                }
                            }

                            if (running == false) {
                                break;
                            }
                            
                        }

                        // Reported once per package whose names were scanned, not once per wallpaper.
                        if (callback != null) {
                            callback.onProgress();
                        }
                    }
                }

                // Each loaded set is released here, ready or not, before the next package is
                // loaded.
                if (set != null) {
                    set.release();
                }

                if (running == false) {
                   break;
                }
            }

            if (running == false) {
               break;
            }
        }
    }

    /**
     * Returns null when the package is not installed; that failure is not cached, so the next call
     * tries again.
     */
    private static Resources getResources(PackageManager pm, String packageName) {
        Resources res = (Resources)resourcesCache.get(packageName);

        if (res == null) {
            try {
                res = pm.getResourcesForApplication(packageName);
                resourcesCache.put(packageName, res);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Rounds the ratio from computeSampleRatio up to a power of two when it is 8 or less, else up
     * to a multiple of 8: 3 gives 4, 8 gives 8, 11 gives (11 + 7) / 8 * 8 = 16, and 0 or 1 gives
     * 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int maxSquare, int maxPixels) {
        int i, computedSize, maxSize;

        computedSize = computeSampleRatio(options, maxSquare, maxPixels);
        maxSize = 8;

        if (computedSize > maxSize) {
            return (computedSize + (maxSize - 1)) / maxSize * maxSize;
        } else {
            for (i = 1; i < computedSize; i <<= 1) {
            }

            return i;
        }
    }

    /**
     * Returns the larger of the pixel ratio ceil(sqrt(w * h / maxPixels)) and the square ratio
     * min(floor(w / maxSquare), floor(h / maxSquare)); a limit of -1 turns its ratio off, and with
     * both off the result is 1. A 1280x960 image with 320 and 196608 gives 3 and min(4, 3) = 3, so
     * 3; a 64x64 image with 96 and 16384 gives a square ratio of 0, below the pixel ratio 1, so 1.
     */
    private static  int computeSampleRatio(BitmapFactory.Options options, int maxSquare, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int pixelsRatio = (maxPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt((w * h) / maxPixels));
        int squareRatio = (maxSquare == -1) ? 128 :
                (int) Math.min(Math.floor(w / maxSquare), Math.floor(h / maxSquare));

        if (squareRatio < pixelsRatio) {
            return pixelsRatio;
        }

        if (maxPixels == -1 && maxSquare == -1) {
            return 1;
        } else if (maxSquare == -1) {
            return pixelsRatio;
        } else {
            return squareRatio;
        }
    }

    /**
     * Returns null when in is null, the bounds cannot be read, or decoding throws an Exception.
     */
    public static Bitmap decodeSampled(InputStream in, int maxSquare, int maxPixels) {
        Bitmap result = null;

        try {
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                // The stream is read again for the pixels, from the mark.
                in = new BufferedInputStream(in);
                in.mark(Integer.MAX_VALUE);
                BitmapFactory.decodeStream(in, null, options);
                // BitmapFactory reports -1 for a width or height it could not read, so an
                // unrecognised image yields null before any pixels are decoded.
                if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                    return null;
                }

                options.inSampleSize = calculateSampleSize(options,maxSquare,maxPixels);
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    in.reset();
                    result = BitmapFactory.decodeStream(in, null, options);
                } catch (OutOfMemoryError e) {
                    // retry with a doubled sample size until decoding succeeds
                    while (true) {
                        options.inSampleSize *= 2;

                        try {
                            in.reset();
                            result = BitmapFactory.decodeStream(in, null, options);
                            // Any completed call ends the loop, even one that returns null.
                            break;
                        } catch (OutOfMemoryError e1) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here in every case, so the caller gives up ownership.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static Bitmap decodeRawResource(Resources res, int id, int maxSquare, int maxPixels) {
        Bitmap result = null;

        try{
            InputStream in = res.openRawResource(id);

            if(in != null){
                result = decodeSampled(in, maxSquare, maxPixels);
                in.close();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A large bitmap is bounded by 320 px per side and 196608 pixels, a small one by 96 px and
     * 16384 pixels, as passed to computeSampleRatio.
     */
    public static Bitmap loadBitmap(Resources res, int resId, boolean large) {
        return decodeRawResource(res, resId,
                large ? 320 : 96,
                large ? 196608 : 16384);
    }

    /**
     * Uses the same bounds as loadBitmap on a stream the caller supplies; decodeSampled closes it.
     */
    public static Bitmap decodeStream(InputStream in, boolean big) {
        return decodeSampled(in,
                big ? 320 : 96,
                big ? 196608 : 16384);
    }

    /**
     * A small variant is loaded through Resources.getDrawable at its own resolution; otherwise the
     * main image is decoded with the large bounds. Null when the package or the resource is
     * missing, or memory runs out.
     */
    public static Drawable getDrawable(PackageManager pm, WallpaperRef ref) {
        Resources res;
        Drawable drw = null;

        res = getResources(pm, ref.packageName);
        if (res != null) {
            try {
                if (ref.smallResId != 0) {
                    drw = res.getDrawable(ref.smallResId);
                } else {
                    Bitmap bmp = loadBitmap(res, ref.resId, true);
                    if (bmp != null) {
                        drw = new BitmapDrawable(res, bmp);
                    }
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return drw;
    }

    /**
     * Opens the full-size main image, not the small variant; null when the package or resource is
     * missing, and the caller must close a returned stream.
     */
    public static InputStream openStream(PackageManager pm, WallpaperRef ref) {
        Resources res;
        InputStream in = null;

        res = getResources(pm, ref.packageName);
        if (res != null) {
            try {
                in = res.openRawResource(ref.resId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return in;
    }
}
