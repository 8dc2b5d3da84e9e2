/*
 * Composes theme icons onto bitmaps sized by the ThemeManager's screenSize, using images looked up
 * in a theme package's resources. getResourceId and loadBitmap read packageName and resources,
 * which must be set before they are called, and a subclass supplies createImage, getScale and
 * getClipBounds. The first render calls init, which loads the mask image and a cover bitmap. Each
 * render then draws the background hook, places the source in a box chosen by mode, masks it
 * through the cover with DST_IN when both exist, and draws the overlay hook. All instances share
 * one static Canvas, Paint and Rect, so renders must not run at the same time.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

import cn.belrotor.lib.BitmapHelper;

abstract class IconRenderer {
    static final String TAG = IconRenderer.class.getName();
    /**
     * Theme image names indexed by slot for createImage; init loads slot 5 as the mask. The
     * constructor logs an error when the count is not 19.
     */
    protected static final String[] ICON_NAMES = {
        "ralvoto_launcher"
        , "icbk_glass_cover"
        , "icbk_shadow_cover"
        , "icon_folder"
        , "icon_tag_sd"
        , "icon_mask"
        , "icon_shadow"
        , "icon_cover"
        , "icon_num1"
        , "icon_num2"
        , "icon_delete"
        , "icon_close"
        , "icon_process"
        , "ic_screen_level_normal"
        , "ic_screen_level_widget_normal"
        , "ic_screen_level_search_normal"
        , "icon_folder_background"
        , "toolbar"
        , "thumbnail"
    };

    /**
     * Component names in package/.Class short form; the constructor logs an error when the count
     * is not 32.
     */
    protected static final String[] ACTIVITY_ALIASES = {
        "mobi.ralvoto.THEME/.Browser"
        , "mobi.ralvoto.THEME/.Calculator"
        , "mobi.ralvoto.THEME/.Calendar"
        , "mobi.ralvoto.THEME/.Camera"
        , "mobi.ralvoto.THEME/.Contact"
        , "mobi.ralvoto.THEME/.DeskClock"
        , "mobi.ralvoto.THEME/.Dial"
        , "mobi.ralvoto.THEME/.Email"
        , "mobi.ralvoto.THEME/.Gallery"
        , "mobi.ralvoto.THEME/.Map"

        , "mobi.ralvoto.THEME/.Market"
        , "mobi.ralvoto.THEME/.Message"
        , "mobi.ralvoto.THEME/.Music"
        , "mobi.ralvoto.THEME/.Notepad"
        , "mobi.ralvoto.THEME/.Search"
        , "mobi.ralvoto.THEME/.Settings"
        , "mobi.ralvoto.THEME/.Video"
        , "mobi.ralvoto.THEME/.VoiceNote"
        , "mobi.ralvoto.THEME/.DialerMain"
        , "mobi.ralvoto.THEME/.Reminder"

        , "mobi.ralvoto.THEME/.Note"
        , "mobi.ralvoto.THEME/.Compass"
        , "mobi.ralvoto.THEME/.Stock"
        , "mobi.ralvoto.THEME/.Voicememos"
        , "mobi.ralvoto.THEME/.Weather"
        , "mobi.ralvoto.THEME/.MusicPlay"
        , "mobi.ralvoto.THEME/.GameCenter"
        , "mobi.ralvoto.THEME/.AppStore"
        , "mobi.ralvoto.THEME/.PassBook"
        , "mobi.ralvoto.THEME/.Itunes"
        , "mobi.ralvoto.THEME/.NewsStand"
        , "mobi.ralvoto.THEME/.FaceTime"
    };

    protected ThemeManager manager;
    /**
     * Mode both render methods use when passed mode 0; the constructor sets it to 4.
     */
    protected int defaultMode;
    protected Context context;
    protected PackageManager packageManager;
    protected boolean ready;
    protected String packageName;
    protected Resources resources;

    /**
     * True until init runs; each render entry point checks it and calls init first.
     */
    protected boolean needsInit;

    protected static final int[] size = new int[2];
    /**
     * One Canvas shared by every renderer: each render points it at its own bitmaps in turn and
     * finally at emptyBitmap.
     */
    protected static Canvas canvas = new Canvas();
    /**
     * Shared scratch rectangle: the aspect-fit destination in renderBitmap and the saved drawable
     * bounds in renderDrawable.
     */
    private static final Rect tmpRect = new Rect();
    /**
     * 1x1 target the shared canvas is switched to after each render, so it keeps no reference to a
     * returned bitmap.
     */
    protected static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    protected static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    protected Bitmap maskBitmap;
    /**
     * Full-size layer the icon is drawn into and masked before it reaches the output; created by
     * init and cleared at the start of each masked render.
     */
    private Bitmap coverBitmap;

    /**
     * Loads nothing yet: the mask and cover bitmaps wait for init on the first render.
     */
    public IconRenderer(ThemeManager manager, Context context) {
        defaultMode = 4;
        ready = false;
        needsInit = true;

        this.manager = manager;
        this.context = context;

        packageManager = context.getPackageManager();

        if (ICON_NAMES.length != 19) {
            Log.e(TAG, "BASE_IMG_MAP.length error!");
        }

        if (ACTIVITY_ALIASES.length != 32) {
            Log.e(TAG, "ALIAS_ICON.length error!");
        }
    }

    /**
     * Decoding step for non-XML images in loadBitmap; a subclass can override it.
     */
    protected Bitmap decodeBitmap(InputStream in, int width, int height) {
        return BitmapHelper.decodeSampledBitmap(in, width, height);
    }

    protected static String resolveString(String name, Resources res, String resPackageName) {
        String result;
        if (name == null || name.charAt(0) != '@') {
            return name;
        }

        result = name;   
        int pos = name.indexOf('/', 1);

        if (pos > 1 && pos < name.length()) {
            String type = name.substring(1, pos);
            String value = name.substring(pos + 1);

            if ("string".equals(type)) {
                int id = res.getIdentifier(value, type, resPackageName);
                if (id != 0) {
                    result = res.getString(id);

                    Log.i(TAG, "<String>" + name + ":" + result);
                }
            }
        }

        return result;
    }

    protected int getResourceId(String path) {
        int id = 0;

        if (path != null) {
            String name;
            String type;

            if (path.charAt(0) == '@') {
                int pos = path.indexOf('/', 1);
                if (pos <= 1 || pos >= path.length()) {
                    Log.w(TAG, "unknow res-path:" + path);
                    return id;
                }

                type = path.substring(1, pos);
                name = path.substring(pos + 1);
            } else {
                type = "drawable";
                name = path;
            }

            id = resources.getIdentifier(name + manager.getResourceSuffix(), type, packageName);
            if (id == 0) {
                id = resources.getIdentifier(name, type, packageName);
                if (id == 0 && !"raw".equals(type)) {
                    id = resources.getIdentifier(name, "raw", packageName);
                }
            }
        }

        return id;
    }

    /**
     * Returns null when the path is null or resolves to nothing. A resource whose file name ends
     * in .xml is inflated as a Drawable and drawn at width x height; any other file goes through
     * decodeBitmap.
     */
    protected Bitmap loadBitmap(String path, int width, int height) {
        Bitmap bitmap = null;

        if (path != null) {
            InputStream in;
            TypedValue value = new TypedValue();

            try {
                int id = getResourceId(path);
                if (id != 0) {
                    resources.getValue(id, value, true);

                    if (value.string.toString().endsWith(".xml")) {
                        Log.d(TAG, "XML Img: (" + path + ") ==> [" + value.string.toString() + "]");

                        Drawable drawable = resources.getDrawable(id);
                        if (drawable != null) {
                            bitmap = drawableToBitmap(drawable, width, height);
                        }
                    } else {
                        in = resources.openRawResource(id);
                        bitmap = decodeBitmap(in, width, height);
                        in.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Hook drawn on the output bitmap before the icon, so the icon lies over it; frame is passed
     * through from the render call.
     */
    protected void onDrawBackground(Canvas canvas, int frame) {
    }

    /**
     * Hook drawn last, on the output bitmap in both paths, over the masked icon.
     */
    protected void onDrawOverlay(Canvas canvas) {
    }

    /**
     * Allocates an ARGB_8888 bitmap of the screenSize; null on OutOfMemoryError, which makes a
     * render return null or, from init, leaves masking off.
     */
    protected Bitmap newBitmap() {
        Bitmap bitmap = null;

        try {
            ScreenSize ss = manager.screenSize;
            bitmap = Bitmap.createBitmap(ss.width, ss.height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns null when the component is not found; otherwise the icon goes through renderDrawable
     * in the given mode.
     */
    public Bitmap getActivityIcon(ComponentName componentName, int frame, int mode) {
        Bitmap icon = null;

        if (needsInit) {
            init();
        }

        Drawable drawable = null;
        try {
            drawable = packageManager.getActivityIcon(componentName);
            icon = renderDrawable(drawable, frame, mode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Composes bitmap into a new output bitmap and returns it, or null when allocation fails. Mode
     * 0 means defaultMode; 4 uses the theme's clip bounds or scale, 2 fits the icon size, and any
     * other mode uses a full-height square.
     */
    public Bitmap renderBitmap(Bitmap bitmap, int frame, int mode) {
        if (needsInit) {
            init();
        }

        if (mode == 0) {
            mode = defaultMode;
        }

        Bitmap outBitmap = newBitmap();

        if (outBitmap != null) {
            Canvas canvas = IconRenderer.canvas;
            canvas.setBitmap(outBitmap);

            onDrawBackground(canvas, frame);

            // With both mask and cover present, the icon goes into the cover rather than onto the
            // background; clearing it first removes the previous render's pixels.
            if (maskBitmap != null && coverBitmap != null) {
                coverBitmap.eraseColor(0x00000000);
                canvas.setBitmap(coverBitmap);
            }

            int x, y;
            int w2, h2;
            int outWidth, outHeight;

            outWidth = outBitmap.getWidth();
            outHeight = outBitmap.getHeight();

            if (mode == 4) {
                // Clip bounds are fractions of the output: on a 100x100 bitmap, bounds (0.1, 0.2,
                // 0.9, 0.8) give an 80x60 box at (10, 20). With no bounds the box is getScale of
                // each side, centred: 0.8 gives 80x80 at (10, 10).
                RectF clipb = getClipBounds();

                if (clipb != null) {
                    w2 = (int) (outWidth * clipb.width());
                    h2 = (int) (outHeight * clipb.height());
                    x = (int) (outWidth * clipb.left);
                    y = (int) (outHeight * clipb.top);
                } else {
                    float scale = getScale();

                    w2 = (int) (outWidth * scale);
                    h2 = (int) (outHeight * scale);
                    x = (outWidth - w2) / 2;
                    y = (outHeight - h2) / 2;
                }
            } else if (mode == 2) {
                // Fits the source inside a square of iconSize px. With 48, a 96x64 source is
                // scaled by its ratio 1.5 to 48x32, a 32x32 source keeps its size, and a 48x32 one
                // matches neither branch and gets the full 48x48 box.
                int maxSize = manager.screenSize.iconSize;
                int iconWidth = bitmap.getWidth();
                int iconHeight = bitmap.getHeight();

                if (iconWidth <= 0) {
                    w2 = h2 = maxSize;
                } else if (maxSize < iconWidth || maxSize < iconHeight) {
                    float ratio = iconWidth / (float) iconHeight;

                    if (iconWidth > iconHeight) {
                        w2 = maxSize;
                        h2 = (int) (maxSize / ratio);
                    } else if (iconHeight > iconWidth) {
                        w2 = (int) (maxSize * ratio);
                        h2 = maxSize;
                    } else {
                        h2 = w2 = maxSize;
                    }
                } else if (iconWidth < maxSize && iconHeight < maxSize) {
                    h2 = iconHeight;
                    w2 = iconWidth;
                } else {
                    h2 = w2 = maxSize;
                }

                x = (outWidth - w2) / 2;
                y = (outHeight - h2) / 2;
            } else {
                // A square box as tall as the output, with y 0 and centred across: on a 120x100
                // output it is 100x100 at x 10.
                w2 = h2 = outHeight;
                x = (outWidth - w2) / 2;
                y = (outHeight - h2) / 2;
            }

            int scaleWidth, scaleHeight;
            int picWidth = bitmap.getWidth();
            int picHeight = bitmap.getHeight();

            // Fits the bitmap into the box, keeping its aspect ratio, by cross-multiplying in
            // ints: a 100x50 bitmap in an 80x80 box becomes 80x40, then is centred by moving y
            // down 20.
            if(picWidth * h2 > picHeight * w2) {
                scaleWidth = w2;
                scaleHeight = picHeight * w2 / picWidth;
            } else {
                scaleWidth = picWidth * h2 / picHeight;
                scaleHeight = h2;
            }

            //left
            x += ((w2 - scaleWidth) / 2);
            //top
            y += ((h2 - scaleHeight) / 2);

            tmpRect.set(x, y, x + scaleWidth, y + scaleHeight);

            canvas.drawBitmap(bitmap, null, tmpRect, paint);

            // DST_IN multiplies the cover's alpha by the mask's wherever the mask, drawn at the
            // origin at its own size, lands; the masked cover is then drawn onto the output over
            // the background.
            if (maskBitmap != null && coverBitmap != null) {
                Paint p = new Paint();

                p.setAntiAlias(true);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(maskBitmap, 0, 0, p);
                canvas.setBitmap(outBitmap);
                canvas.drawBitmap(coverBitmap, 0, 0, paint);
            }

            onDrawOverlay(canvas);

            // Parking the shared canvas on the 1x1 bitmap detaches the returned bitmap from it.
            canvas.setBitmap(emptyBitmap);
        }

        return outBitmap;
    }

    /**
     * Same layout as renderBitmap, except the drawable is stretched to fill its box with no aspect
     * fit: a 48x32 drawable in mode 2 with iconSize 48 is drawn 48x48.
     */
    protected Bitmap renderDrawable(Drawable drawable, int frame, int mode) {

        if (needsInit) {
            init();
        }

        if (mode == 0) {
            mode = defaultMode;
        }

        Bitmap outBitmap = newBitmap();

        if (outBitmap != null) {
            Canvas canvas = IconRenderer.canvas;
            canvas.setBitmap(outBitmap);

            onDrawBackground(canvas, frame);

            if (maskBitmap != null && coverBitmap != null) {
                coverBitmap.eraseColor(0x00000000);
                canvas.setBitmap(coverBitmap);
            }

            int x, y;
            int w2, h2;
            int outWidth, outHeight;

            outWidth = outBitmap.getWidth();
            outHeight = outBitmap.getHeight();

            if (mode == 4) {
                RectF clipb = getClipBounds();

                if (clipb != null) {
                    w2 = (int) (outWidth * clipb.width());
                    h2 = (int) (outHeight * clipb.height());
                    x = (int) (outWidth * clipb.left);
                    y = (int) (outHeight * clipb.top);
                } else {
                    float scale = getScale();

                    w2 = (int) (outWidth * scale);
                    h2 = (int) (outHeight * scale);
                    x = (outWidth - w2) / 2;
                    y = (outHeight - h2) / 2;
                }
            } else if (mode == 2) {
                int maxSize = manager.screenSize.iconSize;

                // A PaintDrawable's intrinsic size is set to iconSize, which stays on the caller's
                // drawable after this call, and it then takes the full square box.
                if (drawable instanceof PaintDrawable) {
                    PaintDrawable paintDrawable = (PaintDrawable) drawable;

                    paintDrawable.setIntrinsicWidth(maxSize);
                    paintDrawable.setIntrinsicHeight(maxSize);
                }

                int iconWidth = drawable.getIntrinsicWidth();
                int iconHeight = drawable.getIntrinsicHeight();

                // A drawable with no intrinsic width gets the full square box.
                if (iconWidth <= 0) {
                    w2 = h2 = maxSize;
                } else if (maxSize < iconWidth || maxSize < iconHeight) {
                    float ratio = iconWidth / (float) iconHeight;

                    if (iconWidth > iconHeight) {
                        w2 = maxSize;
                        h2 = (int) (maxSize / ratio);
                    } else if (iconHeight > iconWidth) {
                        w2 = (int) (maxSize * ratio);
                        h2 = maxSize;
                    } else {
                        h2 = w2 = maxSize;
                    }
                } else if (iconWidth < maxSize && iconHeight < maxSize) {
                    h2 = iconHeight;
                    w2 = iconWidth;
                } else {
                    h2 = w2 = maxSize;
                }

                x = (outWidth - w2) / 2;
                y = (outHeight - h2) / 2;
            } else {
                w2 = h2 = outHeight;
                x = (outWidth - w2) / 2;
                y = (outHeight - h2) / 2;
            }

            // The caller's bounds are saved in the shared tmpRect and restored after drawing, so
            // the drawable keeps its own layout.
            tmpRect.set(drawable.getBounds());

            drawable.setBounds(x, y, x + w2, y + h2);

            drawable.draw(canvas);

            drawable.setBounds(tmpRect);

            if (maskBitmap != null && coverBitmap != null) {
                Paint p = new Paint();

                p.setAntiAlias(true);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                canvas.drawBitmap(maskBitmap, 0, 0, p);
                canvas.setBitmap(outBitmap);
                canvas.drawBitmap(coverBitmap, 0, 0, paint);
            }

            onDrawOverlay(canvas);

            canvas.setBitmap(emptyBitmap);
        }

        return outBitmap;
    }

    /**
     * With width -1 the intrinsic size is used, or the screen size when the drawable has none;
     * otherwise the bitmap is width x height. The shared canvas is left attached to the new
     * bitmap.
     */
    protected Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        int iconWidth;
        int iconHeight;

        if (width == -1) {
            iconWidth = drawable.getIntrinsicWidth();
            iconHeight = drawable.getIntrinsicHeight();

            // A missing intrinsic width makes both sides take the screen size, even when an
            // intrinsic height exists.
            if (iconWidth <= 0) {
                iconWidth = manager.screenSize.width;
                iconHeight = manager.screenSize.height;
            }
        } else {
            iconWidth = width;
            iconHeight = height;
        }

        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = IconRenderer.canvas;

        canvas.setBitmap(bitmap);

        // These bounds are not restored afterwards, unlike in renderDrawable.
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        drawable.draw(canvas);

        return bitmap;
    }

    public boolean isReady() {
        return ready;
    };

    /**
     * Recycles the mask and cover bitmaps and drops all references. manager is null afterwards, so
     * this renderer cannot render again.
     */
    public void release() {
        ready = false;

        context = null;
        manager = null;
        packageManager = null;
        packageName = null;
        resources = null;

        if (maskBitmap != null) {
            if (!maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            maskBitmap = null;
        }

        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled()) {
                coverBitmap.recycle();
            }
            coverBitmap = null;
        }
    }

    /**
     * Runs once, from the first render call. A null mask from createImage(5), or a null cover when
     * newBitmap fails, leaves masking off for this renderer's later renders.
     */
    protected void init() {
        needsInit = false;
        maskBitmap = createImage(5);
        coverBitmap = newBitmap();
    };

    /**
     * A new bitmap of the theme's image in this slot of ICON_NAMES, or null. Slot 5 is the mask,
     * applied with DST_IN over the rendered icon; null there turns masking off.
     */
    public abstract Bitmap createImage(int slot);
    /**
     * Fraction of the output's width and height used for the centred box in mode 4 when
     * getClipBounds returns null.
     */
    protected abstract float getScale();
    /**
     * Box for mode 4 as fractions of the output size, with left and top giving its position; null
     * falls back to getScale.
     */
    protected abstract RectF getClipBounds();
}
