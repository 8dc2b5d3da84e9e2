/*
 * Draws one launcher item: an icon with a single-line label under it, count and download-progress
 * badges, an optional shortcut badge, a delete button while the item shakes, and, for folders, a
 * preview that animates open and closed. The label is laid out by this class's own text code
 * (onMeasure, layoutText, onDraw), not by a TextView. A drawing cache is built in one of two modes
 * picked in setTag: pool bitmaps rendered through the shared sharedCanvas, or the platform cache
 * held through a weak reference. draw() either replays that cache, draws a tilted copy of it for
 * the edit-mode swing, or falls through to onDraw. The stateFlags bit set is shared by all these
 * paths, so the order in which bits are set and cleared decides what the next frame shows.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.DebugLog;
import cn.belrotor.launcher2.util.ViewUtils;
import cn.belrotor.lib.BitmapEntry;
import cn.belrotor.lib.BitmapEntryListener;
import cn.belrotor.lib.BitmapPool;
import mobi.ralvoto.launcher7pro.R;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Random;

public class BubbleTextView extends View implements ViewTreeObserver.OnPreDrawListener,
        DrawableReleaseListener, BitmapEntryListener
{
        /**
         * Tag passed to DebugLog when drawWithAlpha finds no cache to draw.
         */
        private static final String logTag = BubbleTextView.class.getName();
        /**
         * Loaded once by initResources. init() treats a null here as "static resources not loaded
         * yet". drawProgressBadge draws it centred over the icon.
         */
        private static Bitmap iconOverlayBitmap;

        /**
         * Label layout. Null means it must be rebuilt: invalidateLayout drops it, and onDraw,
         * onPreDraw and the folder path of draw() rebuild it through createDefaultLayout.
         */
        private Layout layout;
        /**
         * Bit set read by draw() and onDraw. 0x02 means a cache render is under way. 0x04 is the
         * refresh flag from refreshFolderPreview. 0x08 is the highlight. 0x10 means folding and
         * 0x40 means repealing. 0x80 and 0x100 track the folder preview fold state, and 0x400
         * keeps folders on the preview path instead of the swing.
         */
        int stateFlags = 0;

        /**
         * Clears no paint flags and sets anti-aliasing and bitmap filtering. draw() installs it on
         * every canvas, so bitmaps drawn with a paint that lacks those flags are smoothed too.
         */
        private static final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * Scratch rectangles shared by every instance. Several methods lock srcRect while filling
         * them. getIconBounds hands out srcRect itself, so callers must copy it before the next
         * draw overwrites it.
         */
        private static Rect srcRect = new Rect();
        private static Rect dstRect = new Rect();
        
        /**
         * Emblem mode chosen by setBitmapLT. drawDeleteButton draws its circle for every item only
         * when this equals closeEmblemType.
         */
        private static int emblemType = 0;
        private static int deleteEmblemType = 0;
        private static int closeEmblemType = 1;
        /**
         * Taken from the icon cache in initResources and turned into emblemColorFilter, which
         * tints highlighted items.
         */
        private static int emblemColor;

        /**
         * Read from an integer resource in initResources. Package-private so other classes of the
         * launcher can read it.
         */
        static int numberSize = 0;

        /**
         * Length of one swing segment in milliseconds of swingProgress. Progress up to 36 shows
         * the positive tilt, 72 and above shows the negative tilt, and values in between show the
         * upright cache.
         */
        private static int swingRange = 36;
        /**
         * Which frame drawSwingFrame drew last: -1 for the positive tilt, 1 for the negative tilt,
         * 0 for upright. updateSwingPhase reads it.
         */
        private int swingDirection;
        /**
         * Shared by all instances. Picks the shake animation and the swing starting point.
         */
        private static Random random = new Random();
        /**
         * Advanced or reduced by the milliseconds elapsed between swing frames; its value picks
         * which bitmap drawSwingFrame shows.
         */
        private int swingProgress = 0;
        /**
         * 0 while swingProgress rises, 1 while it falls. drawSwingFrame flips it at the ends of
         * the cycle.
         */
        private int swingTurn;
        /**
         * Uptime of the previous swing frame, so each frame advances by the real time that passed.
         */
        private float lastAnimTime;

        /**
         * One canvas shared by all instances for rendering into pool bitmaps. Callers lock it
         * around setBitmap and drawing, because each use points it at a different bitmap.
         */
        public static Canvas sharedCanvas = new Canvas();

        /**
         * Tilt, in degrees, of the two rotated copies built by prepareRotatedBitmaps.
         */
        private static int rotateDegrees = 2;
        /**
         * Horizontal shift of the icon's corner after tilting, worked out once from the first
         * cache bitmap and kept while it is non-zero. For a 100×100 bitmap: the angle is 45°, the
         * half diagonal is 70, and sin(47°)·70 − 50 ≈ 1.2.
         */
        private static float rotatedOffsetX = 0;
        /**
         * Vertical counterpart of rotatedOffsetX, worked out the same way with width and height
         * swapped. drawSwingFrame doubles both so the delete button follows the tilted corner.
         */
        private static float rotatedOffsetY = 0;

        /**
         * Shared by all instances. draw() sets a colour filter on it for highlights and
         * drawShortcutBadge and drawWithAlpha change its alpha, so each of them resets it
         * afterwards or every other icon would draw with the change.
         */
        private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        /**
         * Three endlessly repeating, reversing shake animations with slightly different ranges and
         * durations. createShakeAnimationSet picks one at random so neighbouring icons do not
         * shake in step.
         */
        private static final Animation[] shakeAnimations = {
                createBounceAnimation(-2.0f, 2.0f, 110L),
                createBounceAnimation(2.0f, -2.0f, 120L),
                createBounceAnimation(2.25f, -2.0f, 100L)
        };

        // Number of frames of the folder preview fold/unfold animation
        private static final int FOLD_ANIMATION_STEPS = 15;

        /**
         * Current frame of the folder preview fold, from 0 to FOLD_ANIMATION_STEPS.
         * animateFolderBounds moves it one step per frame.
         */
        private int foldStep = 0;

        /**
         * Global switch read by every onDraw. It decides whether shortcut items get the shortcut
         * badge.
         */
        private static boolean shortcutBadgeVisible = false;

        /**
         * Returns true only when the value actually changed, so callers can redraw icons only
         * then.
         */
        public static boolean setShortcutBadgeVisible(boolean visible) {
            if (shortcutBadgeVisible != visible) {
                shortcutBadgeVisible = visible;
                return true;
            }

            return false;
        }
        
        /**
         * True from playAnimation until stopAnimating. It selects the shaking or swing drawing
         * paths and the delete button.
         */
        private boolean animating;
        /**
         * The icon's left edge in view coordinates, that is iconLeft without scrollX. Set in
         * onDraw and used by isInDeleteRegion and getIconCenter.
         */
        private int iconLeftOffset;
        /**
         * iconLeft and iconTop include the scroll offset and are recomputed on every onDraw. The
         * badge, delete button and preview drawing all place themselves from them.
         */
        private int iconLeft;
        private int iconTop;
        /**
         * iconHeight and iconWidth take the icon's intrinsic size in setBitmapDrawable. They drive
         * the measured width, the text top and the icon centring.
         */
        private int iconHeight;
        private int iconWidth;

        /**
         * Alpha of the shortcut badge. onDraw resets it to 255 while the refresh flag 0x04 is set.
         */
        private int emblemAlpha = 255;

        /**
         * The same object as the static bitmapPaint, so alpha set through it reaches every
         * instance until it is set back to 0xFF.
         */
        private final Paint defaultPaint = bitmapPaint;

        /**
         * Half alpha. drawFoldedBitmap uses it during the first half of each fade-in run.
         */
        private final int dimmedAlpha = 0x80;
        
        /**
         * These AlphaAnimations are never attached to the view. drawFoldedBitmap and
         * drawExpandedBitmap pull values from them each frame, and for fold and expand the
         * animated alpha is used as a scale factor.
         */
        private AlphaAnimation fadeInAnimation;
        /**
         * Paint alpha for the folded bitmap, switched between dimmedAlpha and 0xFF by the fade-in.
         */
        private int fadeAlpha = 0xFF;
        
        private AlphaAnimation expandAnimation;
        /**
         * Scale factors last read from the expand and fold animations. They keep their value once
         * the animation ends.
         */
        private float expandScale = 1.0f;
        
        private AlphaAnimation foldAnimation;
        private float foldScale = 1.0f;
        /**
         * Scratch transformation filled by getTransformation in the fold and expand drawing.
         */
        private Transformation transformation = new Transformation();
        
        /**
         * Reused for both tilts: it is set again before each rotated copy is drawn.
         */
        private Matrix rotateMatrix = new Matrix();

        /**
         * Each pool bitmap is kept together with its entry. onEntryRecycled finds the field to
         * clear by comparing entries.
         */
        private BitmapEntry positiveTiltEntry;
        private Bitmap positiveTiltBitmap;

        private BitmapEntry negativeTiltEntry;
        private Bitmap negativeTiltBitmap;

        private BitmapEntry drawingCacheEntry;
        private Bitmap drawingCacheBitmap;

        /**
         * Platform drawing cache when bitmap cache mode is off. The weak reference lets the bitmap
         * be collected, after which getDrawingCache renders it again.
         */
        private WeakReference<Bitmap> weakDrawingCache;

        /**
         * Typeface loaded from assets in initResources and used for the number badge text.
         */
        private static Typeface numberTypeface;
        /**
         * Text size from LauncherConfig, refreshed by each init() and applied in scaled-pixel
         * units.
         */
        private static int defaultTextSize;

        /**
         * Set in setTag to Launcher.hardwareAccelFlag, except for container shortcuts. True means
         * pool bitmaps plus the swing; false means the platform cache plus view shake animations.
         */
        private boolean bitmapCacheMode = false;
        /** Set while the platform renders its drawing cache through draw(). */
        private boolean renderingPlatformCache;
        
        /**
         * textColors is the colour list given to setTextColor. currentTextColor is its colour
         * resolved for the current drawable state, which onDraw paints the label with.
         */
        private ColorStateList textColors;
        private int currentTextColor;

        /**
         * Set by initResources from the context, which must be a Launcher. stopAnimating asks it
         * whether a folder is open.
         */
        private static Launcher launcher;

        /**
         * Badge drawn at the icon's bottom-left corner by drawShortcutBadge.
         */
        private static Bitmap shortcutBitmap;
        /**
         * Colour filter put on bitmapPaint while an item is highlighted.
         */
        static PorterDuffColorFilter emblemColorFilter = null;
                
        /**
         * Progress bar and track images, decoded on first use. Soft references let them be
         * collected, and drawProgressBadge decodes them again when that has happened.
         */
        private SoftReference<Bitmap> progressBitmapRef;
        private SoftReference<Bitmap> trackBitmapRef;
        
        public final boolean isEmblemFaded() {            
            // Any alpha other than fully opaque counts as faded.
            return emblemAlpha != 255;
        }

        public final boolean isInDeleteRegion(float x, float y) {
            // x and y are in view coordinates. The region is measured from the icon's left edge
            // and from the top padding, so points left of or above those edges also count.
            ItemInfo item = (ItemInfo)getTag();
            // Same width as getBadgeSize: with counts above 9 the badge is the wide pill. With no
            // ItemInfo tag the width is 0, so only points left of the icon's left edge count.
            int deleteBoundsWidth = item == null ? 0 :
                item.getCount() > 9 ? 
                        (int)IconGridLayout.iconLabelWidth * 2 : 
                            (int)IconGridLayout.iconBoxWidth * 2;

            if ((x - iconLeftOffset < deleteBoundsWidth)
                    && (y - getPaddingTop() < IconGridLayout.iconBoxWidth)) {

                return true;
            }

            return false;
        }

        public static void setBitmapLT(RemoveAction type) {
            // Any other RemoveAction leaves emblemType unchanged.
            if (type == RemoveAction.CLOSE) {
                emblemType = closeEmblemType;
            } else if (type == RemoveAction.DELETE) {
                emblemType = deleteEmblemType;
            }
        }

        static void initResources(Context context) {
            // The context must be a Launcher; both casts throw otherwise. Called from init() only
            // while iconOverlayBitmap is still null, so the statics load once per process.
            launcher = ((Launcher)context);
            LauncherApplication app = ((LauncherApplication) ((Launcher) context).getApplication());
            setBitmapLT(RemoveAction.DELETE);
            iconOverlayBitmap = app.loadIconByIndex(5, null);

            shortcutBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shortcut_hdpi);

            numberTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf");

            // Large icon layouts get a scaled copy of the overlay. The factor comes from
            // IconGridLayout's label metrics.
            if (IconGridLayout.iconSize > 140) {

                float scale = IconGridLayout.iconTextHeight / IconGridLayout.iconLabelWidth * 2.0f;
                iconOverlayBitmap = BitmapScaler.scale(iconOverlayBitmap, scale);
            }

            setBitmapLT(RemoveAction.DELETE);

            emblemColor = app.getIconCache().getEmblemColor();

            // SRC_ATOP tints only pixels that are already opaque, so transparent corners of the
            // icon stay transparent.
            emblemColorFilter = new PorterDuffColorFilter(emblemColor, PorterDuff.Mode.SRC_ATOP);
            numberSize = context.getResources().getInteger(R.integer.icon_numberSize);

        }

        public BubbleTextView(Context context)
        {
            this(context, null);
        }

        public BubbleTextView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.textViewStyle);
        }

        private void init(Context context) {
            // Turns the platform drawing cache on. The no-argument buildDrawingCache override
            // sends cache building through getDrawingCache.
            setDrawingCacheEnabled(true);

            // Loads the shared statics on the first construction only.
            if (iconOverlayBitmap == null) {
                BubbleTextView.initResources(context);
            }
            
            defaultTextSize = LauncherConfig.getInstance(context).textSize;
            setTextSize(defaultTextSize);
            // Every instance starts with the launcher-wide label colour.
            setTextColor(Launcher.fontColor);
        }

        public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {

            super(context, attrs, defStyle);
            // The text fields must be set before init(), because init() calls setTextSize and
            // setTextColor, which read mTextPaint, and setText needs mTransformation.
            mText = "";

            mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.density = getResources().getDisplayMetrics().density;
            
            // The single-line transformation keeps the label on one line. setText attaches it to
            // the text as a span.
            mTransformation = SingleLineTransformationMethod.getInstance();
            init(context);
        }

        @Override
        public boolean isEnabled() {
            // Only a hidden AtomItemInfo reports disabled. Any other tag, or none, is enabled.
            return !(this.getTag() instanceof AtomItemInfo) || !((AtomItemInfo)this.getTag()).isHidden();
        }

        public Bitmap getCurrentBitmap() {
            // Returns whatever cache exists without building one. In platform mode the result is
            // null before the first build, after the bitmap is collected, and while the platform
            // is rendering its cache.
            return !bitmapCacheMode ? (weakDrawingCache == null || renderingPlatformCache ? null : weakDrawingCache.get())
                    : drawingCacheBitmap;
        }
        
        @Override
        public Bitmap getDrawingCache() {
            // A dirty item first gets its title and icon applied again and its dirty bit cleared,
            // so the cache built below shows current data.
            Object tag = getTag();
            if (tag != null && tag instanceof ItemInfo) {
                ItemInfo item = (ItemInfo) tag;
                if (item.isDirty()) {
                    item.setDirty(false);
                    setText(item.getTitle());
                    ItemCache.getInstance(null).applyIconToView(this, true);
                }
            }
            // Without bitmap cache mode the platform cache is held only weakly and rebuilt once
            // collected; the result may be null. While the platform renders that cache through
            // draw() there is none to draw from.
            if (!bitmapCacheMode) {
                if (renderingPlatformCache) {
                    return null;
                }
                if (weakDrawingCache == null || weakDrawingCache.get() == null) {
                    // 0x02 makes the draw() call made while rendering the cache draw the view
                    // itself through super.draw; draw() then clears the bit.
                    stateFlags |= 0x02;
                    // This call goes through the buildDrawingCache(boolean) override, which sets
                    // renderingPlatformCache while the platform renders.
                    weakDrawingCache = new WeakReference<Bitmap>(super.getDrawingCache(true));
                }
                // The referent can already be gone if the platform returned no bitmap, so the
                // result may be null.
                return weakDrawingCache == null ? null : weakDrawingCache.get();
            }
             
            if (drawingCacheBitmap == null) {
                stateFlags |= 0x02;
                
                // This view registers itself as the pool listener, so onEntryRecycled learns when
                // the bitmap is taken back. An empty pool means no cache; callers fall back to
                // super.draw.
                drawingCacheEntry = BitmapPool.obtain(this);
                if (drawingCacheEntry == null) {
                    return null;
                }
                drawingCacheBitmap = drawingCacheEntry.bitmap;

                // Cleared to transparent before drawing so only this view's pixels end up in the
                // bitmap.
                drawingCacheBitmap.eraseColor(Color.TRANSPARENT);

                BitmapPool.track(drawingCacheEntry);

                synchronized (sharedCanvas) {
                    sharedCanvas.setBitmap(drawingCacheBitmap);
                    // draw() paints at scroll-offset coordinates (iconLeft includes scrollX), so
                    // translating by minus the scroll puts the visible area at the bitmap origin.
                    // The translation is undone because the canvas is shared.
                    final int scrollX = getScrollX();
                    final int scrollY = getScrollY();
                    sharedCanvas.translate(-scrollX, -scrollY);
                    draw(sharedCanvas);
                    sharedCanvas.translate(scrollX, scrollY);
                }

                // Checked again because onEntryRecycled can clear the field while the view draws.
                if (drawingCacheBitmap == null) {
                    return null;
                }
                // Computed once from the first cache, then reused by every instance; see
                // rotatedOffsetX.
                if (rotatedOffsetX == 0) {
                    double angle = Math.atan2(drawingCacheBitmap.getWidth(),
                            drawingCacheBitmap.getHeight()) * 180d / Math.PI;
                    int diagonalLength = (int) Math.sqrt(drawingCacheBitmap.getWidth() * drawingCacheBitmap.getWidth() +
                            drawingCacheBitmap.getHeight() * drawingCacheBitmap.getHeight());
                    rotatedOffsetX = (float) (Math.sin((angle + rotateDegrees) * Math.PI / 180d)
                            * (diagonalLength >> 1)) -
                                    (drawingCacheBitmap.getWidth() >> 1);
                }
                
                if (rotatedOffsetY == 0) {
                    double offsetAngle = Math.atan2(drawingCacheBitmap.getHeight(),
                            drawingCacheBitmap.getWidth()) * 180d / Math.PI;                    
                    int diagonalLength = (int) Math.sqrt(drawingCacheBitmap.getWidth() * drawingCacheBitmap.getWidth() +
                            drawingCacheBitmap.getHeight() * drawingCacheBitmap.getHeight());                    
                    rotatedOffsetY = (float) (Math.sin((offsetAngle + rotateDegrees) * Math.PI / 180d)
                            * (diagonalLength >> 1)) - 
                                    (drawingCacheBitmap.getHeight() >> 1);
                }
            }

            return drawingCacheBitmap;
        }

        /**
         * Builds copies of the cache tilted by +2 and -2 degrees about its centre, once per cache.
         * Each copy is a pool bitmap, dropped again by destroyDrawingCache or onEntryRecycled.
         * Nothing is built until the cache bitmap exists, nor while the pool yields none; the
         * swing then draws the upright cache.
         */
        private void prepareRotatedBitmaps() {
            if (positiveTiltBitmap == null && drawingCacheBitmap != null) {

                // The pivot is the bitmap centre, so the copy turns in place and its corners fall
                // outside the bitmap.
                rotateMatrix.setRotate(rotateDegrees, drawingCacheBitmap.getWidth() >> 1,
                        drawingCacheBitmap.getHeight() >> 1);
                positiveTiltEntry = BitmapPool.obtain(this);
                if (positiveTiltEntry == null) {
                    // With no pool bitmap the method returns before trying the negative tilt. Both
                    // are retried on the next swing frame.
                    return;
                }
                positiveTiltBitmap = positiveTiltEntry.bitmap;

                positiveTiltBitmap.eraseColor(Color.TRANSPARENT);
                BitmapPool.track(positiveTiltEntry);
                
                synchronized (sharedCanvas) {
                    sharedCanvas.setBitmap(positiveTiltBitmap);
                    // Draws the upright cache through the matrix. It draws nothing else, so tilted
                    // frames show exactly what the cache holds.
                    sharedCanvas.drawBitmap(drawingCacheBitmap, rotateMatrix, null);
                }
            }
            
            if (negativeTiltBitmap == null && drawingCacheBitmap != null) {

                // Same steps as above with the opposite angle.
                rotateMatrix.setRotate(-rotateDegrees, drawingCacheBitmap.getWidth() >> 1,
                        drawingCacheBitmap.getHeight() >> 1);
                negativeTiltEntry = BitmapPool.obtain(this);
                if (negativeTiltEntry == null) {
                    return;
                }
                negativeTiltBitmap = negativeTiltEntry.bitmap;

                negativeTiltBitmap.eraseColor(Color.TRANSPARENT);
                BitmapPool.track(negativeTiltEntry);

                synchronized (sharedCanvas) {
                    sharedCanvas.setBitmap(negativeTiltBitmap);
                    sharedCanvas.drawBitmap(drawingCacheBitmap, rotateMatrix, null);
                }
            }
        }

        @Override
        public void buildDrawingCache() {
            // Both cache modes are built through the same path in getDrawingCache.
            getDrawingCache();
        }

        /**
         * The platform renders its cache (the one kept without bitmap cache mode) in place
         * through draw(), also when a window drawing in software redraws the view: draw() then
         * draws the view itself, not that very bitmap onto itself.
         */
        @Override
        public void buildDrawingCache(boolean autoScale) {
            // The finally block resets the flag even when the platform throws, so getDrawingCache
            // and getCurrentBitmap do not stay stuck returning null.
            renderingPlatformCache = true;
            try {
                super.buildDrawingCache(autoScale);
            } finally {
                renderingPlatformCache = false;
            }
        }

        @Override
        public void destroyDrawingCache() {
            // Only the bitmap references are dropped here. The next getDrawingCache and
            // prepareRotatedBitmaps build fresh copies from the pool.
            if (bitmapCacheMode) {
                drawingCacheBitmap = null;
                positiveTiltBitmap = null;
                negativeTiltBitmap = null;
            } else {
                weakDrawingCache = null;
            }
            // Also releases the platform cache in both modes.
            super.destroyDrawingCache();
        }

        public void refreshFolderPreview() {
            // Folders with more than 9 items take their cached folder icon and are marked fully
            // folded at the last step, so the preview appears folded without animating. Other
            // items drop their cache and redraw.
            if (getTag() instanceof FolderInfo && ((FolderInfo) getTag()).getItemCount() > 9) {
                setBitmapDrawable(ItemCache.getInstance(null).getIcon(
                        ((FolderInfo) getTag()).getIconKey()));
                stateFlags |= 0x80;
                foldStep = FOLD_ANIMATION_STEPS;
            } else {
                destroyDrawingCache();
                invalidate();
            }
            
            // The refresh flag makes onDraw draw the delete button at full emblem alpha until
            // clearRefreshFlag is called.
            stateFlags |= 0x04;

            // Builds the cache now so the next draw can replay it.
            buildDrawingCache();
        }

        public void clearRefreshFlag() {
            stateFlags &= ~0x04;
        }

        public void applyFolderBitmap() {
            // Only folders are affected. The icon is swapped for the folder's cached icon and the
            // cache is rebuilt around it.
            if (getTag() instanceof FolderInfo) {
                setBitmapDrawable(ItemCache.getInstance(null).getIcon(
                        ((FolderInfo) getTag()).getIconKey()));

                buildDrawingCache();
            }
        }

        public void refreshFolderData() {
            Object tag = getTag();
            if (tag instanceof FolderInfo) {
                ItemCache cache = ItemCache.getInstance(null);
                // The item is refreshed in the icon cache first, so the icon applied next reflects
                // its current contents.
                cache.refreshItem((ItemInfo) tag);
                cache.applyIconToView(this, true);
                buildDrawingCache();
            }
        }

        public void refreshFolder() {

            // While shaking, only the bitmap is swapped; the full refresh waits until
            // stopAnimating calls refreshFolderData.
            if (animating) {
                applyFolderBitmap();
            } else {
                refreshFolderData();
            }
        }

        public Rect getIconBounds() {
            // Returns the shared static rectangle. The lock is released on return, so the caller
            // must copy the bounds before any other draw reuses it. Values come from the last
            // onDraw.
            synchronized (srcRect) {
                srcRect.set(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
                return srcRect;
            }
        }

        public final void showHighlight() {
            // Highlight: draw() tints bitmaps with emblemColorFilter. onDraw clears the bit again
            // unless the refresh flag is set.
            stateFlags |= 0x08;
            invalidate();
        }

        public final void hideHighlight() {
            stateFlags &= ~0x08;
            invalidate();
        }

        private static Animation createBounceAnimation(float fromX, float toX, long duration) {
            // With infinite repeats and REVERSE mode the animation runs from fromX to toX and back
            // forever, until clearAnimation.
            Animation animation = new BounceAnimation(fromX, toX);
            animation.setDuration(duration);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            return animation;
        }

        @Override
        public void setTag(Object tag) {
            // The old item is unbound before the new one is bound, so an item never keeps a
            // reference to a view showing something else.
            Object oldTag = getTag();
            if (oldTag instanceof ItemInfo) {
                ((ItemInfo) oldTag).unbindView(this);
            }
            super.setTag(tag);
            if (tag instanceof ItemInfo) {
                ((ItemInfo) tag).bindView(this);
                // The mode is recomputed only for ItemInfo tags. Any other tag leaves the previous
                // mode in place.
                bitmapCacheMode = Launcher.hardwareAccelFlag && !isHiddenShortcut(tag);
            }
        }
        
        private AnimationSet createShakeAnimationSet() {
            // The set shares its interpolator across children. playAnimation may add a second
            // animation to it.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(shakeAnimations[random.nextInt(shakeAnimations.length)]);
            return animationSet;
        }

        public final void startShake(int phase) {
            // A view already swinging in bitmap cache mode keeps its current cycle.
            if (animating && bitmapCacheMode) {
                return;
            }
            
            ViewUtils.setAnimating(this, false);

            // Large folders show the folder bitmap while shaking.
            if (getTag() instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) getTag();
                if (folder.getItemCount() > 9) {
                    applyFolderBitmap();
                }
            }
            
            // In platform mode this starts a view shake animation. In bitmap cache mode it only
            // sets flags, and draw() animates the swing.
            playAnimation(null);

            swingTurn = phase % 2;
            // The start is one of 0, 3 or 6 ((36 >> 2) / 3 = 3, times 0..2), so neighbouring icons
            // do not swing in step. The parity of phase picks the first direction.
            swingProgress = random.nextInt(3) * ((swingRange >> 2) / 3);
            // Timestamp for the first elapsed-time step of drawSwingFrame.
            lastAnimTime = SystemClock.uptimeMillis();
        }

        public final void stopAnimation() {
            // Ends only the view animation; animating stays set, so draw() keeps the edit-mode
            // paths.
            clearAnimation();
        }

        public final void stopAnimating() {
            ViewUtils.setAnimating(this, true);
            // Ends the animation, the swing and the folder shake flag 0x400 together.
            clearAnimation();
            animating = false;
            stateFlags &= ~0x400;

            if (getTag() instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) getTag();
                // Large folders get their data refreshed that was postponed by refreshFolder while
                // shaking. If a folder is open, the fold state is reset so the preview starts
                // unfolded next time.
                if (folder.getItemCount() > 9) {

                    refreshFolderData();
                    if (launcher.isFolderOpen()) {
                        stateFlags &= ~0x80;
                        stateFlags &= ~0x100;
                        foldStep = 0;
                    }
                }
            }
            // In bitmap cache mode the next draw replays the cache anyway, so only platform mode
            // asks for a redraw here.
            if (!bitmapCacheMode) {
                invalidate();
            }
        }

        public final void playAnimation(Animation anim) {
            // Platform mode: a random shake runs as a view animation, with anim added to the same
            // set when given.
            if (!bitmapCacheMode) {
                clearAnimation();
                AnimationSet animationSet = createShakeAnimationSet();
                if (animationSet != null) {
                    if (anim != null) {
                        animationSet.addAnimation(anim);
                    }
                    if (animationSet.getAnimations() != null) {
                        startAnimation(animationSet);
                    }
                }
            } else {
                // Bitmap cache mode: anim, if any, runs alone, and the swing is drawn by draw().
                // Large folders get 0x400, which keeps them on the preview path instead of the
                // swing.
                clearAnimation();
                if (anim != null) {
                    startAnimation(anim);
                }
                if (getTag() instanceof FolderInfo &&
                        ((FolderInfo) getTag()).getItemCount() > 9) {

                    stateFlags |= 0x400;
                } else {
                    stateFlags &= ~0x400;
                }
            }
            // Set in both modes; stopAnimating is the only place that clears it.
            animating = true;
        }

        public final int getBadgeSize() {
            ItemInfo item = (ItemInfo) getTag();
            // Counts above 9 use the wide pill, twice iconLabelWidth; otherwise, or with no tag,
            // the round badge, twice iconBoxWidth.
            return item == null ? (int) IconGridLayout.iconBoxWidth * 2 : item.getCount() > 9 ? 
                    (int) IconGridLayout.iconLabelWidth * 2 : 
                        (int) IconGridLayout.iconBoxWidth * 2;
        }

        public final int getDefaultBadgeSize() {
            return  (int) IconGridLayout.iconBoxWidth * 2;
        }

        public final void setEmblemLTAlpha(int alpha) {
            // Read by drawShortcutBadge. onDraw overrides it with 255 while the refresh flag is
            // set.
            this.emblemAlpha = alpha;
        }
        
        private void drawDeleteButton(Canvas canvas, float offsetX, float offsetY) {
            // The button exists only while the item shakes or swings.
            if (!animating)
                return;

            // In delete mode only AtomItemInfo items not deleted with their package get the
            // button; in close mode every item does.
            if (emblemType == closeEmblemType || 
                    (getTag() instanceof AtomItemInfo && 
                    !((AtomItemInfo)getTag()).isDeletedWithPackage())) {
                int radius = (int)IconGridLayout.iconBoxWidth;
                int margin = (int)IconGridLayout.iconTopPadding;
                // Compares half the column spacing with the radius minus the top padding to pick a
                // layout. Example: spacing 20, radius 12, padding 4 gives 10 − 8 = 2. That is
                // under 5, so x = 8 + iconLeft + offsetX, plus a shift of 10 for icons of 114 and
                // up, or 3 otherwise.
                int offset = IconGridLayout.columnSpacing / 2 - (radius - ((int)IconGridLayout.iconTopPadding)); 
                int x = 0, y = 0;
                if (Math.abs(offset) < 5) {                
                    x = margin * 2 + iconLeft + ((int) offsetX);
                    int shift = 3;
                    if (IconGridLayout.iconSize >= 114) {
                        shift = Math.abs(offset) * 5;
                    } else {
                        shift = 3;
                    }
                    x = x + Math.abs(shift);
                } else {
                    if (LauncherConfig.isPad) {
                        x = iconLeft + margin * 5 / 2 + (int) offsetX ;
                    } else {
                        x = iconLeft + margin + (int) offsetX ;
                    }
                }
                
                y = (iconTop + (int)IconGridLayout.iconBottomPadding + (int)offsetY);

                final int scrollX = getScrollX();
                final int scrollY = getScrollY();                
                // The centre is clamped to the scrolled origin, so the circle never starts left of
                // or above the visible area.
                x = x < scrollX ? scrollX : x;
                y = y < scrollY ? scrollY : y;

                Paint paint = new Paint();
                paint.setColor(0xD6E9EF);
                paint.setAlpha(0xE5);
                paint.setAntiAlias(true);
                canvas.drawCircle(x, y, radius, paint);

                // DST_OUT with full alpha erases whatever lies under the two strokes, so the cross
                // is cut out of the circle instead of painted on it.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                paint.setStrokeWidth((float)(radius * 0.45 * 0.3));

                paint.setAlpha(0xFF);
                // The arms reach half of 0.45·radius·√2 from the centre. With radius 20: the
                // stroke width is 20·0.45·0.3 = 2.7, and the arms run ±6.36 px on both axes.
                float baseLen = (float)(Math.sqrt(2) * radius * 0.45 / 2.0);
                canvas.drawLine(x - baseLen, y - baseLen, x + baseLen, y + baseLen, paint);
                canvas.drawLine(x - baseLen, y + baseLen, x + baseLen, y - baseLen, paint);

            }
        }
        
        private void drawShortcutBadge(Canvas canvas) {
            // This is the shared bitmapPaint, so its alpha is set back to 0xFF at the end.
            Paint paint = defaultPaint;
            paint.setAlpha(emblemAlpha);
            // Sits at the icon's bottom-left corner, clamped to the scroll origin like the delete
            // button.
            int topOffset = iconTop + iconHeight - shortcutBitmap.getHeight();
            int leftOffset = iconLeft;

            final int scrollX = getScrollX();
            final int scrollY = getScrollY();                
            leftOffset = leftOffset < scrollX ? scrollX : leftOffset;
            topOffset = topOffset < scrollY ? scrollY : topOffset;
            canvas.drawBitmap(shortcutBitmap, leftOffset, topOffset, paint);
            paint.setAlpha(0xFF);
        }

        private void drawNumberBadge(Canvas canvas, int badge) {

            // Counts above 99 show "n". Since that is one character, 1–9 and 100 and up use the
            // circle, and 10–99 use the rounded pill.
            String s = badge > 99 ? "n" : String.valueOf(badge);
            int radius = (int)IconGridLayout.iconBoxWidth;
            int height = radius * 2;
            int radiusW = (int)IconGridLayout.iconLabelWidth;
            int width = radiusW * 2 ;
            if (s.length() == 1) {
                height = radius * 2;
                width = radius * 2;
            } else {
                height = radius * 2;
                width = radiusW * 2;
            }

            int offsetY = 0;

            final Paint paint = new Paint();
            paint.setTypeface(numberTypeface);
            paint.setAntiAlias(true);
            // Text size is 16/23 of the badge height. A radius of 12 gives a height of 24 and a
            // size of about 16.7 px.
            paint.setTextSize(height * 16.0f / 23.0f);
            int offsetX = 0;
            paint.setColor(0xfffe0000);
            
            if (s.length() == 1) {
                int margin = (int)IconGridLayout.iconTopPadding;                
                offsetX = iconLeft + iconWidth - 2 * margin;
                int offsetInterval = IconGridLayout.columnSpacing / 2 - (radius - ((int)IconGridLayout.iconTopPadding));
                // Narrow column spacing keeps the circle two margins in from the icon's right
                // edge. Wider spacing moves it one margin out on phones and keeps it in by one
                // extra pixel on tablets.
                if ((offsetInterval) < 4) {
                    offsetX = iconLeft + iconWidth - 2 * margin;
                } else {
                    if (LauncherConfig.isPad) {
                        offsetX = iconLeft + iconWidth - 2 * margin;
                        offsetX -= 1;
                    } else {
                        offsetX = iconLeft + iconWidth - margin;
                    }
                }
                offsetY = iconTop + (int)IconGridLayout.iconBottomPadding;
                canvas.drawCircle(offsetX, offsetY, radius, paint);
            } else {                
                int offsetInterval = IconGridLayout.columnSpacing / 2 - (radiusW - ((int)IconGridLayout.iconCornerRadius));
                // Same choice for the pill. Spacing within 5 px of the pill's half width pulls the
                // centre in by that difference plus 2; both branches of the inner test compute the
                // same value.
                if (Math.abs(offsetInterval) <= 5) {
                    int offset = 2;
                    if (IconGridLayout.iconSize < 114 && offsetInterval != 0) {
                        offset = Math.abs(offsetInterval) + 2;
                    } else {
                        offset = Math.abs(offsetInterval)+ 2;
                    }
                    offsetX = iconLeft + iconWidth - ((int)IconGridLayout.iconCornerRadius) -
                            Math.abs(offset);
                } else {
                    if (LauncherConfig.isPad) {
                        offsetX = iconLeft + iconWidth - ((int)IconGridLayout.iconCornerRadius) * 2;
                    } else {
                        offsetX = iconLeft + iconWidth - ((int)IconGridLayout.iconCornerRadius);
                    }
                }

                offsetY = iconTop + (int)IconGridLayout.iconInnerPadding;
                RectF rf = new RectF();
                rf.left = offsetX - width / 2;
                rf.top = offsetY - height / 2;
                rf.right = offsetX + width / 2;
                rf.bottom = offsetY + height / 2;
                canvas.drawRoundRect(rf, radius, radius, paint);
            }

            synchronized (srcRect) {
                Rect r = srcRect;
                // Text bounds go into the shared srcRect under its lock. Half their height is
                // added to the baseline, so the digits sit centred on the badge centre.
                paint.getTextBounds(s, 0, s.length(), r);
                paint.setColor(Color.WHITE);
                float textHeight = r.bottom - r.top;
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(s, offsetX, offsetY + (textHeight / 2), paint);
            }
        }

        private void drawProgressBadge(Canvas canvas, int percent) {
            // The overlay is skipped while the item is highlighted.
            if ((stateFlags & 0x08) != 0x08) {
                Bitmap bitmap = iconOverlayBitmap;
                float l = iconLeft;
                float r = iconWidth + iconLeft;
                float t = iconTop;
                float b = iconHeight + iconTop;
                l += (r - l - bitmap.getWidth()) / 2.0f;
                t += (b - t - bitmap.getHeight()) / 2.0f;
                canvas.drawBitmap(bitmap, l, t, null);
            }

            Bitmap progress = null;

            if (progressBitmapRef != null) {
                progress = progressBitmapRef.get();
            }
            if (progress == null) {
                progress = BitmapFactory.decodeResource(getResources(), R.drawable.promo_progress);
                progressBitmapRef = new SoftReference<Bitmap>(progress);
            }

            Bitmap trackBitmap = null;

            if (trackBitmapRef != null) {
                trackBitmap = trackBitmapRef.get();
            }
            if (trackBitmap == null) {
                trackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.promo_progress_track);
                trackBitmapRef = new SoftReference<Bitmap>(trackBitmap);
            }

            if (trackBitmap != null) {
                int w = trackBitmap.getWidth();
                int h = trackBitmap.getHeight();

                // The track and the bar are centred on the icon horizontally, with their bottom
                // edge half their height above the icon bottom. With iconTop 0, iconHeight 100 and
                // h 8, the top is 100 − 8 − 4 = 88.
                canvas.drawBitmap(trackBitmap, (iconLeft + iconWidth + iconLeft - w) / 2,
                        iconTop + iconHeight - h - h / 2, null);
            }

            // A percent of 0 draws only the track.
            if (progress != null && percent > 0) {
                int w = progress.getWidth();
                int h = progress.getHeight();
                
                int l = (iconLeft + iconWidth + iconLeft - w) / 2;
                int t = iconTop + iconHeight - h - h / 2;
                // The bar is cropped from the left to percent: an 80 px bar at 50 shows 40
                // px, clamped to 1..80.
                int width = w * percent / 100;

                if (width < 1) {
                    width = 1;
                } else if (width > w) {
                    width = w;
                }
                
                synchronized (srcRect) {
                    srcRect.set(0, 0, width, h);
                    dstRect.set(l, t, width + l, h + t);
                    canvas.drawBitmap(progress, srcRect, dstRect, null);
                }
            }
        }

        /**
         * The number badge uses getCount(). The progress badge uses getDownloadProgress(), where 1..101
         * maps to 0..100 percent and any other value draws nothing.
         */
        private void drawBadges(Canvas canvas) {

            // getTag must be an ItemInfo or null; any other tag fails this cast.
            ItemInfo item = ((ItemInfo) this.getTag());
            if (item != null) {

                int badge = item.getCount();

                if (badge > 0) {
                    this.drawNumberBadge(canvas, badge);
                }
                
                badge = item.getDownloadProgress();

                // Stored progress values are one above the percent, so 0 and 102 or more mean no
                // download to show.
                if (badge <= 0 || badge >= 102) {
                    return;
                }

                int progress = badge - 1;

                this.drawProgressBadge(canvas, progress);
            }

        }

        private AlphaAnimation createFadeAnimation(float fromAlpha, float toAlpha,
                long duration, Animation.AnimationListener listener) {
            AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
            // START_ON_FIRST_FRAME starts the clock at the first getTransformation call made while
            // drawing, not when the animation is created.
            animation.setStartTime(Animation.START_ON_FIRST_FRAME);
            animation.setDuration(duration);
            if (listener != null) {
                animation.setAnimationListener(listener);
            }
            return animation;
        }

        public void startFoldAnimation(float fromScale, float toScale, Animation.AnimationListener listener) {
            // A running fold is cancelled before being replaced, so only the new one drives
            // foldScale.
            if (foldAnimation != null) {
                foldAnimation.cancel();
            }
            foldAnimation = createFadeAnimation(fromScale, toScale, 300, listener);
            invalidate();

            // Keeps the folder on the preview path in draw() while it folds.
            stateFlags |= 0x400; 
        }

        public void startExpandAnimation(float fromScale, float toScale, Animation.AnimationListener listener) {
            // Same pattern as startFoldAnimation, for expandScale, without setting any flag.
            if (expandAnimation != null) {
                expandAnimation.cancel();
            }
            expandAnimation = createFadeAnimation(fromScale, toScale, 300, listener);
            invalidate();
        }

        public void startFadeInAnimation(Animation.AnimationListener listener) {
            if (fadeInAnimation != null) {
                fadeInAnimation.cancel();
            }
            fadeInAnimation = createFadeAnimation(0.0f, 1.0f, 200, listener);
            // Two repeats give three 200 ms runs in all; drawFoldedBitmap turns each run into a
            // dim-then-bright blink.
            fadeInAnimation.setRepeatCount(2);
            invalidate();
        }

        public void drawFoldedBitmap(Canvas canvas, Bitmap bitmap) {
            float l = iconLeft;
            float r = l + iconWidth;
            float t = iconTop;
            float b = t + iconHeight;
            // l and t become the icon centre, which is both the scale pivot and the bitmap's
            // centre.
            l = (l + r) / 2.0f;
            t = (t + b) / 2.0f;
            long time = SystemClock.uptimeMillis();
            boolean invalidate = false;
            if (foldAnimation != null) {
                // While the animation runs its alpha becomes the scale. After it ends, foldScale
                // keeps the last value read.
                invalidate = foldAnimation.getTransformation(time, transformation);
                if (invalidate) {
                    foldScale = transformation.getAlpha();
                }
            }
            if (fadeInAnimation != null) {
                boolean fading = fadeInAnimation.getTransformation(time, transformation);
                if (fading) {
                    // Alpha under one half gives the dimmed paint, anything above gives full
                    // opacity, so the fade shows as two steps.
                    if (transformation.getAlpha() < .5f) {
                        fadeAlpha = dimmedAlpha;
                    } else {
                        fadeAlpha = 0xFF;
                    }
                }
                invalidate |= fading;
            }
            // The shared paint's alpha is set back to 0xFF after drawing.
            this.defaultPaint.setAlpha(fadeAlpha);
            canvas.save();
            canvas.scale(foldScale, foldScale, l, t);
            canvas.drawBitmap(bitmap, l - bitmap.getWidth() / 2.0f, t - bitmap.getHeight() / 2.0f,
                    defaultPaint);
            canvas.restore();
            defaultPaint.setAlpha(0xFF);
            // Redraws for the next frame only while an animation still produces values.
            if (invalidate) {
                invalidate();
            }
        }
        
        public void drawExpandedBitmap(Canvas canvas, Bitmap bitmap) {
            float l = iconLeft;
            float r = l + iconWidth;
            float t = iconTop;
            float b = t + iconHeight;
            // l and t are the top-left of the bitmap centred on the icon. Scaling pivots on that
            // corner, not on the centre, so the bitmap grows down and to the right.
            l = (l + r - bitmap.getWidth()) / 2.0f;
            t = (t + b - bitmap.getHeight()) / 2.0f;
            long time = SystemClock.uptimeMillis();
            boolean invalidate = false;
            if (expandAnimation != null) {
                invalidate = expandAnimation.getTransformation(time, transformation);
                if (invalidate) {
                    expandScale = transformation.getAlpha();
                }
            }
            canvas.save();
            canvas.scale(expandScale, expandScale, l, t);
            canvas.drawBitmap(bitmap, l, t, null);
            canvas.restore();
            if (invalidate) {
                invalidate();
            }
        }

        
        private boolean animateFolderBounds(Rect srcRect, Rect dstRect) {
            boolean stillAnim = false;
            
            // srcRect starts as the full preview frame; the fold steps below crop it.
            srcRect.set(0, 0, dstRect.width(), dstRect.height());            

            // Only folders with more than 9 items animate. The cast fails for any other tag, so
            // callers check for FolderInfo first.
            if (((FolderInfo)this.getTag()).getItemCount() > 9) {
                stillAnim = true;
                if (Launcher.isEditMode()) {
                    // Entering edit mode without 0x80 starts the fold from step 0.
                    if ((stateFlags & 0x80) != 128) {
                        stateFlags |= 0x80;
                        stateFlags &= ~0x100;
                        foldStep = 0;
                    }
                    if (foldStep >= FOLD_ANIMATION_STEPS) {
                        srcRect.set(dstRect);
                        stateFlags &= ~0x400;
                    } else {
                        // Each frame shows getFrameRect(step/15), so step 5 uses 1/3, and asks for
                        // the next frame. Once the step reaches 15 the whole frame shows and 0x400
                        // is cleared.
                        foldStep++;
                        srcRect.set(FolderInfo.getFrameRect(foldStep
                                / (float) FOLD_ANIMATION_STEPS));
                        invalidate();
                    }
                } else {
                    // Leaving edit mode starts the unfold from the last step and counts down. At 0
                    // the method returns false, so draw() goes back to the plain cache.
                    if ((stateFlags & 0x80) == 128) {
                        stateFlags &= ~0x80;
                        stateFlags |= 0x100;
                        foldStep = FOLD_ANIMATION_STEPS;
                    }
                    if (foldStep <= 0) {
                        srcRect.set(0, 0, dstRect.width(), dstRect.height());
                        stillAnim = false;
                    } else {
                        foldStep--;
                        srcRect.set(FolderInfo.getFrameRect(foldStep
                                / (float) FOLD_ANIMATION_STEPS));
                        invalidate();
                    }
                }
            }
            
            return stillAnim;
        }

        private static int toFixedInt(float value) {
            // Rounds to nearest through 24-bit fixed point, half away upward. 2.5 gives (41943040
            // + 8388608) >> 24 = 3; 2.4 gives 2; −2.5 gives −2.
            return (int) ((((long) (value * 0x01000000)) + 0x00800000L) >> 24);
        }

        void drawWithAlpha(Canvas canvas, int alpha) {
            Paint paint = this.defaultPaint;
            // Draws this view's cache at its position in the parent, so the canvas is the
            // parent's.
            Bitmap cache = getDrawingCache();
            if (cache != null) {
    
                // The alpha is inverted and squeezed into 24..255. Input 0 gives 255·232/256 + 24
                // = 255, and input 255 gives 24, so the view never disappears entirely.
                alpha = 255 - alpha;
                alpha = alpha * 232 / 256 + 24;
                paint.setAlpha(alpha);
                canvas.drawBitmap(cache, getLeft(), getTop(), paint);
                paint.setAlpha(255);
            } else {
                DebugLog.error(logTag, "get drawing cache failure");
            }
        }

        @Override
        public void draw(Canvas canvas) {
            
            canvas.setDrawFilter(drawFilter);
            
            // A cache render is under way, so the view draws itself once through super.draw (and
            // onDraw), and the flag is cleared for the next draw.
            if (((stateFlags & 0x02) == 0x02)) {
    
                super.draw(canvas);
    
                stateFlags &= ~0x02;
            } else {
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                
                Object tag = getTag();
    
                // Read before any drawing, because onDraw may clear the highlight bit during this
                // draw.
                boolean stateSelected = ((stateFlags & 0x08) == 0x08);
                
                if (stateSelected) {                
                    if ((emblemColor < 0x1000000 && emblemColor > 0)) {
                        emblemColorFilter = new PorterDuffColorFilter(0x90000000
                                + ((int) (Math.random() * 0xFFFFFF)), PorterDuff.Mode.SRC_ATOP);
                    }
                    // Applies to the shared paint; it is removed at the end of draw().
                    bitmapPaint.setColorFilter(emblemColorFilter);
                }

                if (tag instanceof FolderInfo) {
                    
                    // Folders swing only in bitmap cache mode, while shaking, and without 0x400.
                    if ((stateFlags & 0x400) != 0x400 &&
                            bitmapCacheMode && animating) {
                        
                        float now = SystemClock.uptimeMillis();
                        drawSwingFrame(canvas, (now - lastAnimTime));
                        lastAnimTime = now;
                    } else {
    
                        // Full-size preview frame; animateFolderBounds sets srcRect to the part of
                        // the preview to show this frame.
                        Rect folderBounds = FolderInfo.getFrameRect(1.0f);
                        Rect srcRect = BubbleTextView.srcRect;
    
                        // The preview path is taken while the fold animation runs, while folding
                        // (0x10), or while 0x400 is set.
                        if (animateFolderBounds(srcRect, folderBounds)
                                || (stateFlags & 0x10) == 0x10
                                || ((stateFlags & 0x400) == 0x400)) {
    
                            Bitmap folder = FolderInfo.getFolderBitmap();
                            int width = folder.getWidth();
                            int height = folder.getHeight();
                            // l and t hold twice the centred offset, halved for drawing. Example:
                            // iconLeft 10, iconWidth 100, folder width 80 gives l = 40, which
                            // halves to 20 = 10 + (100 − 80)/2.
                            int l = iconLeft + iconLeft + iconWidth - width;
                            int t = iconTop + iconTop + iconHeight - height;
    
                            if ((stateFlags & 0x10) == 0x10) {
                                drawFoldedBitmap(canvas, folder);
                            } else {
                                canvas.drawBitmap(folder, l / 2.0f, t / 2.0f, bitmapPaint);
                            }
    
                            l >>= 1;
                            t >>= 1;
    
                            Rect dstRect = BubbleTextView.dstRect;
                            // The preview frame is centred vertically inside the folder bitmap, at
                            // the width of the folder bitmap.
                            dstRect.set(l, t + (height - folderBounds.height()) / 2, width + l, t
                                    + (height - folderBounds.height()) / 2
                                    + folderBounds.height());
                            
                            canvas.drawBitmap(((FolderInfo) tag).getPreviewBitmap(), srcRect,
                                    dstRect, bitmapPaint);                    
    
                            // The label is drawn below the folder bitmap, except while folding.
                            if ((stateFlags & 0x10) != 0x10 && getText().length() != 0) {

                                // A measure may have dropped the layout, which onDraw has not
                                // built again yet.
                                if (layout == null) {
                                    createDefaultLayout();
                                }
                                int top = getTextTopOffset();
                                // dstRect now spans the label strip: from the bottom of the folder
                                // bitmap down by the label height.
                                dstRect.set(scrollX, t + height, getWidth() + scrollX, t
                                        + height + (getHeight() - top));
                                
                                // While shaking the view redraws itself clipped to the strip.
                                // Otherwise the label rows of the cache are copied, and super.draw
                                // is used when there is no cache.
                                if (animating) {

                                    canvas.save();
                                    canvas.clipRect(dstRect);
                                    super.draw(canvas);
                                    canvas.restore();
                                } else {                                    
                                   
                                    Bitmap cache = getCurrentBitmap();
                                    if (cache != null) {
                                        srcRect.set(0, top, getWidth(), getHeight());
                                        try {
                                            canvas.drawBitmap(cache, srcRect, dstRect, bitmapPaint);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        canvas.save();
                                        canvas.clipRect(dstRect);
                                        super.draw(canvas);
                                        canvas.restore();
                                    }
                                }
                                
                            }
                            
                            // In bitmap cache mode the badges are drawn here, on top of the
                            // preview; in platform mode they follow after the branch.
                            if (bitmapCacheMode) {
                                drawBadges(canvas);
                            } else if (l < 0 || t < 0) {
                                invalidate();
                            }
                        } else {
                            // Without a preview the folder draws like any item: from the cache
                            // when still, live while shaking.
                            if (!animating) {

                                Bitmap cache = getDrawingCache();
                                if (cache != null) {

                                    try {
                                        canvas.drawBitmap(cache, scrollX, scrollY, bitmapPaint);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    super.draw(canvas);
                                }
                            } else {
                                super.draw(canvas);
                            }
                        }
                    }
                    
                    // In platform mode every folder path ends with the badges.
                    if (!bitmapCacheMode) {
                        drawBadges(canvas);
                    }
                } else if ((stateFlags & 0x10) == 0x10) {
    
                    // A non-folder item being folded draws the folder bitmap first, then its own
                    // icon on top with the expand scale.
                    if (tag instanceof ItemInfo) {
    
                        Bitmap folder = FolderInfo.getFolderBitmap();
                        drawFoldedBitmap(canvas, folder);
        
                        BindCallback icon = getIconDrawable();
                        if (icon != null) {
                        
                            Bitmap bitmap = icon.getBitmap();
                            if (bitmap != null) {                        
                                drawExpandedBitmap(canvas, bitmap);
                            }
                        }
                    }
                } else {
                    // Ordinary items. In platform mode a shaking item draws live, moved by its
                    // view animation, with an untilted delete button.
                    if (!bitmapCacheMode) {
                        if (!animating) {
                            Bitmap cache = getCurrentBitmap();
                            if (cache != null) {
                                canvas.drawBitmap(cache, scrollX, scrollY, bitmapPaint);
                            } else {
                                super.draw(canvas);
                            }
                        } else {
                            super.draw(canvas);
                            drawDeleteButton(canvas, 0, 0);
                        }
                    } else {
                        // In bitmap cache mode a shaking item is drawn by drawSwingFrame from the
                        // cache and its tilted copies.
                        if (!animating) {
                            Bitmap cache = getCurrentBitmap();
                            if (cache != null) {
                                canvas.drawBitmap(cache, scrollX, scrollY, bitmapPaint);
                            } else {
                                super.draw(canvas);
                            }
                        } else {
                            float now = SystemClock.uptimeMillis();
                            drawSwingFrame(canvas, (now - lastAnimTime));
                            lastAnimTime = now;
                        }
                    }
                }                
                
                if (stateSelected) {
                    // The filter is removed from the shared paint so other icons do not draw
                    // tinted.
                    bitmapPaint.setColorFilter(null);
                }
            }
        }

        private void updateSwingPhase() {
            // After a positive-tilt frame, while rising, a progress of 72 or more means a long
            // frame gap skipped the upright phase. Progress is put back to 54, the middle, so an
            // upright frame shows before the other tilt. The second case mirrors this when
            // falling.
            if (swingDirection == -1 && swingTurn == 0) {
                if (swingProgress >= swingRange << 1) {
                    swingProgress = swingRange + (swingRange >> 1);
                }
            } else if (swingDirection == 1 && swingTurn == 1) {
                if (swingProgress <= swingRange) {
                    swingProgress = swingRange + (swingRange >> 1);
                }
            }        
        }
        
        private void drawSwingFrame(Canvas canvas, float elapsedMillis) {
            updateSwingPhase();

            // Builds the tilted copies on first use. When the pool is empty they stay null, and
            // the frame falls back to the upright branch.
            prepareRotatedBitmaps();

            int scrollX = getScrollX();
            int scrollY = getScrollY();

            // Up to 36 shows the positive tilt; at 0 the cycle turns to rising again. The delete
            // button moves by twice the rotated offsets to follow the tilted corner.
            if (swingProgress <= swingRange && positiveTiltBitmap != null
                    && !positiveTiltBitmap.isRecycled()) {
                canvas.drawBitmap(positiveTiltBitmap, scrollX, scrollY, bitmapPaint);
                if (swingProgress <= 0) {
                    swingTurn = 0;
                }
                swingDirection = -1;
                drawDeleteButton(canvas, rotatedOffsetX * 2, -rotatedOffsetY * 2);
            } else if (swingProgress >= swingRange << 1 && negativeTiltBitmap != null
                    && !negativeTiltBitmap.isRecycled()) {
                canvas.drawBitmap(negativeTiltBitmap, scrollX, scrollY, bitmapPaint);
                if (swingProgress >= (swingRange << 1) + swingRange) {
                    swingTurn = 1;
                }
                swingDirection = 1;
                drawDeleteButton(canvas, -rotatedOffsetX * 2, rotatedOffsetY * 2);
            } else {
                Bitmap cache = getDrawingCache();
                if (cache != null) {
                    canvas.drawBitmap(cache, scrollX, scrollY, bitmapPaint);
                } else {
                    // Without a cache the view draws itself with the smoothing filter on, then
                    // removes the filter.
                    canvas.setDrawFilter(drawFilter);
                    super.draw(canvas);
                    canvas.setDrawFilter(null);
                }
                drawDeleteButton(canvas, 0, 0);
                swingDirection = 0;
            }
            
            // Example cycle from 0 while rising: frames up to 36 show the positive tilt, 37–71
            // upright, 72 and up the negative tilt. Reaching 96 jumps to 108, which turns the
            // cycle. Falling to 12 or less jumps to 0. Adding float milliseconds to the int drops
            // the fraction.
            if (swingTurn == 0) {
                swingProgress += elapsedMillis;
                if (swingProgress >= (swingRange << 1) + (swingRange << 1) / 3) {
                    swingProgress = (swingRange << 1) + swingRange;
                }
            } else {
                swingProgress -= elapsedMillis;
                if (swingProgress <= swingRange / 3) {
                    swingProgress = 0;
                }
            }
        }

        public void playFoldAnimation() {
            // Does nothing while a fold is already running. Otherwise it stops the shake and grows
            // the folder bitmap from 1.0 to 1.2 over 300 ms.
            if (!isFolding()) {
                stateFlags |= 0x10;
                stopAnimating();
                startFoldAnimation(1.0f, 1.2f, null);               
                DebugLog.info("LAUNCHER", "will fold...");
            }
        }

        public void playExpandFold() {
            // Same steps as playFoldAnimation.
            if (!isFolding()) {
                stateFlags |= 0x10;
                stopAnimating();
                startFoldAnimation(1.0f, 1.2f, null);
                DebugLog.info("LAUNCHER", "expand fold...");
            }
        }

        public void repealFold() {
            // Shrinks back from 1.2 to 1.0 with a BubbleAnimationListener attached; 0x40 marks the
            // repeal until clearFoldState.
            if (isFolding()) {
                stateFlags |= 0x40; // repealing flag
                startFoldAnimation(1.2f, 1.0f, new BubbleAnimationListener(this));
                DebugLog.info("LAUNCHER", "repeal fold...");
            }
        }
        
        public boolean isFolding() {
            return ((stateFlags & 0x10) == 0x10);
        }

        public boolean isRepealing() {
            return ((stateFlags & 0x40) == 0x40);
        }

        public void clearFoldState() {
            // Clears folding, repealing and the folder animation bit in one call.
            stateFlags &= ~0x10;
            stateFlags &= ~0x40;
            stateFlags &= ~0x400;
        }

        @Override
        public void onEntryObtained(BitmapEntry entry) {}

        // Drops the bitmap whose pool entry was taken back.
        @Override
        public void onEntryRecycled(BitmapEntry entry) {
            // Compares by identity. An entry not held by this view is ignored.
            if (positiveTiltEntry == entry) {
                positiveTiltBitmap = null;
                positiveTiltEntry = null;
            } else if (negativeTiltEntry == entry) {
                negativeTiltBitmap = null;
                negativeTiltEntry = null;
            } else if (drawingCacheEntry == entry) {
                drawingCacheBitmap = null;
                drawingCacheEntry = null;
            }
        }
        
        /**
         * Set by setTextScaleX. Once set, setText no longer resets the scale to 1.
         */
        private boolean textScaleXOverridden = false;

        /**
         * mText after the single-line transformation. This is what the layouts render and measure.
         */
        private CharSequence displayText;
        private TransformationMethod mTransformation; 
        private CharSequence mText;
        /**
         * Default truncation is in the middle of the label. Because it is not null, onMeasure
         * measures the text afresh and does not reuse an existing layout's width.
         */
        private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;
        /**
         * Label paint; the constructor creates it before anything else reads it.
         */
        private TextPaint mTextPaint;

        // Layout width used while measuring the text
        private static final int VERY_WIDE = 16384;

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            BoringLayout.Metrics boring = UNKNOWN_BORING;
            BoringLayout.Metrics hintBoring = UNKNOWN_BORING;

            int des = -1;
            boolean fromexisting = false;
            int width;

            // Without an exact width, the desired width comes from the text: the existing layout's
            // widest line when allowed, otherwise boring metrics or the full desired width.
            if (widthMode == MeasureSpec.EXACTLY) {
                // Parent has told us how big to be. So be it.
                width = widthSize;
            } else {
                if (layout != null && ellipsize == null) {
                    des = getLayoutWidth(layout);
                }

                if (des < 0) {
                    boring = BoringLayout.isBoring(displayText, mTextPaint, mBoring);
                    if (boring != null) {
                        mBoring = boring;
                    }
                } else {
                    fromexisting = true;
                }

                if (boring == null || boring == UNKNOWN_BORING) {
                    if (des < 0) {
                        des = (int) Math.ceil(Layout
                                .getDesiredWidth(displayText, mTextPaint));
                    }
                    width = des;
                } else {
                    width = boring.width;
                }

                // The view is never narrower than the icon. Text 40 px wide, an icon of 72 and
                // padding of 4 on each side give 80.
                width = Math.max(width, iconWidth) + (getLeftInset() + getRightInset());

                // In EMS mode the limit counts line heights: a maximum of 10 with 20 px lines
                // allows 200.
                if (this.widthMode == EMS) {
                    width = Math.min(width, maxWidth * getLineHeight());
                } else {
                    width = Math.min(width, maxWidth);
                }
                if (minWidthMode == EMS) {
                    width = Math.max(width, minWidthValue * getLineHeight());
                } else {
                    width = Math.max(width, minWidthValue);
                }
                width = Math.max(width, getSuggestedMinimumWidth());

                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(widthSize, width);
                }
            }

            // Content width available to the label; used for the ellipsis width and the scroll
            // check below.
            int want = width - getLeftInset() - getRightInset();

            if (layout == null) {
                // Layouts always get a width of VERY_WIDE, so the label never wraps. Long labels
                // are ellipsized to the content width instead.
                layoutText(VERY_WIDE, VERY_WIDE, boring, hintBoring,
                        width - getLeftInset() - getRightInset(), false);
            } else if (layout.getWidth() != VERY_WIDE
                    || layout.getEllipsizedWidth() != (width - getLeftInset() - getRightInset())) {
                // A boring layout, or one whose width came from an existing layout, is widened in
                // place instead of rebuilt.
                if (ellipsize == null && VERY_WIDE > layout.getWidth()
                        && (layout instanceof BoringLayout
                                || (fromexisting && des >= 0 && des <= VERY_WIDE))) {
                    layout.increaseWidthTo(VERY_WIDE);
                } else {
                    layoutText(VERY_WIDE, VERY_WIDE, boring, hintBoring,
                            width - getLeftInset() - getRightInset(), false);
                }
            }
            
            int height;
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else {            
                // The text height already includes the icon and padding, through getContentTop.
                height = getTextHeight();
    
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, heightSize);
                }
            }

            int unpaddedHeight = height - getContentTop() - getBottomInset();

            if (maxLinesMode == LINES && layout.getLineCount() > mMaximum) {
                unpaddedHeight = Math.min(unpaddedHeight, layout.getLineTop(mMaximum));
            }

            // Text larger than its box needs its scroll aligned before the next draw; otherwise
            // the scroll is reset to the origin.
            if ((layout.getWidth() > want) ||
                    (layout.getHeight() > unpaddedHeight)) {
                registerPreDraw();
            } else {
                scrollTo(0, 0);
            }

            setMeasuredDimension(width, height);
            
            // Top padding and text size are applied after measuring. If they change, the layout is
            // dropped and applied on the next pass; setPadding also invalidates. With fontSizeRate
            // 1.5 and labelPaddingX 10 the size is 15 px.
            setPadding(getPaddingLeft(), IconGridLayout.getLabelOffset(), getPaddingRight(), getPaddingBottom());
            int textSize = (int) (Launcher.fontSizeRate * IconGridLayout.labelPaddingX);
            if (Launcher.fontSizeRate == 0.0f) {
                setTextSize(TypedValue.COMPLEX_UNIT_IN, 1.0f);
            } else {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }     
        
        private boolean isHiddenShortcut(Object tag) {
            // Container shortcuts count as hidden. setTag uses this to turn bitmap cache mode off
            // for them.
            if (tag instanceof ShortcutInfo) {
                int specialType = ((ShortcutInfo) tag).getSpecialType();
                if (ItemContainerUtils.isContainerType(specialType)) {
                    return true;
                }
            }
            return false;
        }

        private boolean isBitmapValid(Bitmap bitmap) {
            return bitmap != null && !bitmap.isRecycled();
        }

        /**
         * Icon held through ItemCache. The size limits default to 0, which means no scaling.
         */
        private BindCallback iconDrawable;        
        private int drawableHeightLimit;
        private int drawableWidthLimit;
        
        public BindCallback getIconDrawable() {
            // Holds the same lock as setBitmapDrawable. A missing or recycled icon is reapplied
            // from ItemCache, which can still leave it null.
            synchronized (this) {
                if (iconDrawable == null || !isBitmapValid(iconDrawable.getBitmap())) {
                    Object item = getTag();
                    if (item instanceof ItemInfo) {
                        ItemCache cacher = ItemCache.getInstance(null);
                        cacher.applyIconToView(this, true);
                    }
                }
                return iconDrawable;
            }
        }

        public void setDrawableSize(int width, int height) {
            // The limits apply only to icons set after this call; setBitmapDrawable scales only
            // when both are non-zero.
            drawableWidthLimit = width;
            drawableHeightLimit = height;
        }

        @Override
        public void onDrawableReleased(BindCallback callback) {
            // Only the icon currently held is released; a stale callback is ignored.
            if (iconDrawable == callback) {
                setBitmapDrawable(null);
            }
        }

        /**
         * Each icon held is retained once in ItemCache and released when replaced or cleared. With
         * both size limits set, a scaled copy replaces drawable, which is released in its place.
         */
        public void setBitmapDrawable(BindCallback drawable) {
            synchronized (this) {

                BindCallback oldIcon = iconDrawable;
                if (drawable == null) {
                    if (oldIcon != null) {                        
                        oldIcon.setCallback(null);
                        oldIcon.detachView(this);
                        ItemCache.retainBitmap(oldIcon, false);
                    }
                    iconDrawable = null;
                } else {
                    // The new icon is retained first. If a scaled copy replaces it, the copy is
                    // retained and the original released, so each held icon is retained once.
                    ItemCache.retainBitmap(drawable, true);
                    BindCallback icon = drawable;
                    if (drawableWidthLimit != 0 && drawableHeightLimit != 0) {
                        Bitmap bitmap = drawable.getBitmap();
                        Bitmap scaled = ItemCache.scaleBitmap(bitmap, drawableWidthLimit, drawableHeightLimit);

                        if (scaled != null && scaled != bitmap) {
                            icon = ItemCache.getInstance(null).wrapBitmap(scaled);
                            ItemCache.retainBitmap(icon, true);
                            ItemCache.retainBitmap(drawable, false);
                        }
                    }
                    if (iconDrawable != null) {
                        oldIcon = iconDrawable;
                        // The previous icon loses its callback and retention, unless it is the
                        // very object being set.
                        if (oldIcon != icon) {
                            oldIcon.setCallback(null);
                            ItemCache.retainBitmap(oldIcon, false);
                        }
                    }

                    iconDrawable = icon;
                    // Bounds start at 0 because onDraw translates the canvas to iconLeft and
                    // iconTop before drawing the icon.
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    icon.setState(getDrawableState());
                    // With the callback set, invalidations from the icon reach invalidateDrawable
                    // and are accepted by verifyDrawable.
                    icon.setCallback(this);
                    icon.attachView(this);

                    iconHeight = icon.getIntrinsicHeight();
                    iconWidth = icon.getIntrinsicWidth();

                    // Rebuild the cache and repaint for the first icon, or when
                    // ItemCache.isRetained(drawable) is false.
                    if (oldIcon == null || !ItemCache.isRetained(drawable)) {
                        this.destroyDrawingCache();
                        this.invalidate();
                    }
                    
                    if (oldIcon == null) {
                        // The first icon changes iconHeight, and with it the content top and
                        // measured height, so the view is measured again.
                        requestLayout();                        
                    }
                }
            }
        }
        
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Icons released on detach are fetched again when the view returns to a window.
            if ((iconDrawable == null || !isBitmapValid(iconDrawable.getBitmap()))
                    && getTag() instanceof ItemInfo) {
                ItemCache cacher = ItemCache.getInstance(null);
                cacher.applyIconToView(this, false);
            }
        }
        
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Releases the icon's retention while off screen.
            if (iconDrawable != null) {
                setBitmapDrawable(null);
            }
        }
        
        public void setReplayAnimation() {
            // Without 0x80, the next edit-mode draw restarts the fold from step 0.
            stateFlags &= ~0x80;
        }
        
        @Override
        public void setVisibility(int visibility) {

            if (visibility == View.VISIBLE) {
                boolean processed = false;

                Object tag = getTag();
                if (tag instanceof FolderInfo) {

                    // In edit mode a folder becoming visible shows its folder bitmap. Otherwise
                    // its fold state is reset so the preview starts unfolded.
                    if (Launcher.isEditMode()) {
                        applyFolderBitmap();
                        processed = true;
                    } else {
                        stateFlags &= ~0x80;
                        stateFlags &= ~0x100;
                        foldStep = 0;
                    }
                }

                // && binds tighter than ||: a null icon always triggers a reload, while a recycled
                // one triggers it only for ItemInfo tags.
                if (!processed && (iconDrawable == null
                        || !isBitmapValid(iconDrawable.getBitmap()) && tag instanceof ItemInfo)) {
                    if (tag instanceof FolderInfo) {
                        refreshFolderData();
                    } else {
                        ItemCache cacher = ItemCache.getInstance(null);
                        cacher.applyIconToView(this, false);
                    }
                }
            }

            // Reloading happens before the view becomes visible, so its first frame can already
            // show the icon.
            super.setVisibility(visibility);
        }

        /**
         * LINES and EMS share the value 1 but are compared against different fields, the line
         * modes and the width modes.
         */
        private static final int LINES = 1;
        final static int EMS = 1;
        final static int PIXELS = 2;
        /**
         * mMinimum and mMaximum are line counts in LINES mode and pixels otherwise. Both start at
         * 1 line.
         */
        private int mMinimum = 1;
        private int mMaximum = 1;
        /**
         * Last boring metrics, passed back to BoringLayout.isBoring so it can fill this object
         * instead of allocating.
         */
        private BoringLayout.Metrics mBoring;
        private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        public int getContentTop() {
            // The label starts below the icon. With top padding 8 and a 72 px icon the text top is
            // 80.
            return getPaddingTop() + iconHeight;
        }

        public int getBottomInset() {
            return getPaddingBottom();
        }

        public int getLeftInset() {
            return getPaddingLeft();
        }

        public int getRightInset() {
            return getPaddingRight();
        }

        public void setTextSize(float size) {
            // A plain float size is read as scaled pixels.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

        public void setTextSize(int unit, float size) {
            Context c = getContext();
            Resources r;

            if (c == null) {
                // Without a context the system display metrics convert the unit.
                r = Resources.getSystem();
            } else {
                r = c.getResources();
            }

            setRawTextSize(TypedValue.applyDimension(
                    unit, size, r.getDisplayMetrics()));
        }

        private void setRawTextSize(float size) {
            // Nothing happens when the size is unchanged. Without a layout nothing needs
            // rebuilding, because the next draw or measure builds one with the new size.
            if (size != mTextPaint.getTextSize()) {
                mTextPaint.setTextSize(size);

                if (layout != null) {
                    invalidateLayout();
                    requestLayout();
                    invalidate();
                }
            }
        }

        public void setTextColor(int color) {
            textColors = ColorStateList.valueOf(color);
            updateTextColor();
        }

        public void setTextColor(ColorStateList colors) {
            if (colors == null) {
                // A null colour list is rejected at once, instead of failing later in
                // updateTextColor.
                throw new NullPointerException();
            }

            textColors = colors;
            updateTextColor();
        }

        private void updateTextColor() {
            // The colour is resolved for the current drawable state, with 0 when no state matches.
            // The view redraws only on a real change.
            int color = textColors.getColorForState(getDrawableState(), 0);

            if (color != currentTextColor) {
                currentTextColor = color;
                invalidate();
            }
        }

        @Override
        protected void drawableStateChanged() {
            super.drawableStateChanged();
            // Only stateful colour lists and icons need updating when the state changes.
            if (textColors != null && textColors.isStateful()) {
                updateTextColor();
            }

            if (iconDrawable != null && iconDrawable.isStateful()) {
                iconDrawable.setState(getDrawableState());
            }
        }

        private static final Spannable.Factory spannableFactory
                = Spannable.Factory.getInstance();
        private static final BoringLayout.Metrics UNKNOWN_BORING
                = new BoringLayout.Metrics();

        private static final InputFilter[] emptyFilters = new InputFilter[0];
        /**
         * Empty destination handed to each input filter, as if the text replaced nothing.
         */
        private static final Spanned spannedEmpty = new SpannedString("");

        /**
         * Filters run in order, each on the previous one's output. A null result keeps the input
         * unchanged.
         */
        private InputFilter[] mFilters = emptyFilters;

        public CharSequence getText() {
            return mText;
        }

        public void setText(CharSequence text) {
            if (text == null) {
                text = "";
            }

            if (!textScaleXOverridden) {
                mTextPaint.setTextScaleX(1.0f);
            }

            if (text instanceof Spanned &&
                    ((Spanned) text).getSpanStart(TextUtils.TruncateAt.MARQUEE) >= 0) {
                setHorizontalFadingEdgeEnabled(true);
                setEllipsize(TextUtils.TruncateAt.MARQUEE);
            }

            int filtersCount = mFilters.length;
            
            CharSequence out = text;
            for (int i = 0; i < filtersCount; i++) {
                CharSequence filtered = mFilters[i].filter(out, 0, out.length(),
                        spannedEmpty, 0, 0);

                if (filtered != null) {
                    out = filtered;
                }
            }

            // The stored text is always a Spannable. layoutText therefore builds a DynamicLayout,
            // and its boring and static branches apply only while mText is still the constructor's
            // plain empty string.
            mText = spannableFactory.newSpannable(out);
            
            if (mTransformation == null) {
                displayText = mText;
            } else {
                displayText = mTransformation.getTransformation(mText, this);
            }
            
            if (mText instanceof Spannable) {
                int textLength = mText.length();
                Spannable sp = (Spannable) mText;
                
                if (mTransformation != null) {
                    // The transformation covers the whole text, inclusive at both ends, so it also
                    // spans text inserted at either end.
                    sp.setSpan(mTransformation, 0, textLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            if (layout != null) {
                // Before a layout exists, the next measure or draw picks up the new text.
                relayoutText();
            }
        }
        
        private void relayoutText() {
            ViewGroup.LayoutParams params = getLayoutParams();

            // Without layout params, with a wrap-content width not pinned by equal minimum and
            // maximum, or with no room yet, the layout is dropped and the view remeasured.
            if (params == null
                    || (params.width == ViewGroup.LayoutParams.WRAP_CONTENT
                    && !(widthMode == minWidthMode && maxWidth == minWidthValue))
                            || getWidth() - getLeftInset() - getRightInset() <= 0) {

                invalidateLayout();
                requestLayout();
                invalidate();
                return;
            }
            
            int height = layout.getHeight();

            // Otherwise the text is laid out again at the current width.
            layoutText(layout.getWidth(), 0, UNKNOWN_BORING,
                    UNKNOWN_BORING, getWidth() - getLeftInset() - getRightInset(), false);

            // A full layout pass is requested only for marquee text, or when a wrap or match
            // height sees the text height change.
            if (ellipsize != TextUtils.TruncateAt.MARQUEE) {
                if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                        params.height == ViewGroup.LayoutParams.MATCH_PARENT) {

                    if (layout.getHeight() == height) {
                        invalidate();
                        return;
                    }
                } else {

                    invalidate();
                    return;
                }
            }

            requestLayout();
            invalidate();
        }
        
        public void setEllipsize(TextUtils.TruncateAt where) {
            ellipsize = where;

            if (layout != null) {
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }
        
        /**
         * Last boring layout, kept so replaceOrMake can reuse its object instead of allocating.
         */
        private BoringLayout mSavedLayout;

        private void invalidateLayout() {
            // Only the first boring layout dropped is kept for reuse.
            if (layout instanceof BoringLayout &&
                    mSavedLayout == null) {
                mSavedLayout = (BoringLayout) layout;
            }

            layout = null;
        }
        
        private void createDefaultLayout() {
            int want = getWidth() - getLeftInset() - getRightInset();

            // A view not laid out yet has width 0, so the ellipsis width becomes 0 and not
            // negative.
            if (want < 1) {
                want = 0;
            }

            layoutText(VERY_WIDE, want, UNKNOWN_BORING, UNKNOWN_BORING,
                    want, false);
        }        
        
        protected void layoutText(int width, int want, BoringLayout.Metrics boring,
                BoringLayout.Metrics hintBoring, int ellipsisedWidth, boolean bringIntoView) {
          
            // A negative width is treated as 0.
            int widthLimit = (width < 0) ? 0 : width;

            Layout.Alignment alignment;
            // Horizontal gravity picks the alignment: centre, right as the opposite edge, anything
            // else as normal.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;

            case Gravity.RIGHT:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;

            default:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            }

            boolean shouldEllipsize = ellipsize != null;

            if (mText instanceof Spannable) {
                layout = new DynamicLayout(mText,
                        displayText, mTextPaint, widthLimit, alignment,
                        lineSpacingMult, lineSpacingExtra, includeFontPadding, ellipsize,
                        ellipsisedWidth);

            } else {
                BoringLayout.Metrics metrics;
                if (boring == UNKNOWN_BORING) {
                    metrics = BoringLayout.isBoring(
                            displayText, mTextPaint, mBoring);                
                    if (metrics != null) {
                        mBoring = metrics;
                    }
                } else {
                    metrics = boring;
                }

                if (metrics != null) {
                    // Boring text that fits the width, and the ellipsis width when truncating,
                    // gets a boring layout. Fitting text that must be truncated gets an ellipsized
                    // boring layout. Everything else gets a static layout.
                    if (metrics.width <= widthLimit &&
                            (ellipsize == null || metrics.width <= ellipsisedWidth)) {

                        if (mSavedLayout != null) {
                            layout = mSavedLayout.replaceOrMake(displayText, mTextPaint,
                                    widthLimit, alignment, lineSpacingMult, lineSpacingExtra,
                                    metrics, includeFontPadding);
                        } else {
                            layout = BoringLayout.make(displayText, mTextPaint, widthLimit,
                                    alignment, lineSpacingMult, lineSpacingExtra, metrics,
                                    includeFontPadding);
                        }

                        mSavedLayout = (BoringLayout) layout;
                    } else if (shouldEllipsize && metrics.width <= widthLimit) {
                        if (mSavedLayout != null) {
                            layout = mSavedLayout.replaceOrMake(displayText, mTextPaint,
                                    widthLimit, alignment, lineSpacingMult, lineSpacingExtra,
                                    metrics, includeFontPadding, ellipsize,
                                    ellipsisedWidth);
                        } else {
                            layout = BoringLayout.make(displayText, mTextPaint, widthLimit,
                                    alignment, lineSpacingMult, lineSpacingExtra, metrics,
                                    includeFontPadding, ellipsize, ellipsisedWidth);
                        }
                    } else if (shouldEllipsize) {
                        layout = new StaticLayout(displayText,
                                0, displayText.length(), mTextPaint, widthLimit, alignment,
                                lineSpacingMult, lineSpacingExtra, includeFontPadding, ellipsize,
                                ellipsisedWidth);
                    } else {
                        layout = new StaticLayout(displayText,
                                mTextPaint, widthLimit, alignment, lineSpacingMult,
                                lineSpacingExtra, includeFontPadding);
                    }
                } else if (shouldEllipsize) {
                    layout = new StaticLayout(displayText,
                            0, displayText.length(), mTextPaint, widthLimit, alignment,
                            lineSpacingMult, lineSpacingExtra, includeFontPadding, ellipsize,
                            ellipsisedWidth);
                } else {
                    layout = new StaticLayout(displayText,
                            mTextPaint, widthLimit, alignment, lineSpacingMult,
                            lineSpacingExtra, includeFontPadding);
                }
            }

            if (bringIntoView) {
                registerPreDraw();
            }
        }
        
        private void registerPreDraw() {
            ViewTreeObserver observer = getViewTreeObserver();

            if (observer != null) {

                // State 0 adds the listener and state 2 revives it. In both cases onPreDraw then
                // aligns the scroll once.
                if (mPreDrawState == 0) {
                    observer.addOnPreDrawListener(this);
                    mPreDrawState = 1;
                } else if (mPreDrawState == 2) {
                    mPreDrawState = 1;
                }
            }
        }    

        @Override
        protected boolean verifyDrawable(Drawable who) {
            boolean verified = super.verifyDrawable(who);
            BindCallback icon = iconDrawable;

            // The icon is accepted along with the platform's own drawables, so its invalidations
            // repaint the view.
            if (!verified && icon != null) {
                verified = (who == icon);
            }

            return verified;
        }

        @Override
        public void invalidateDrawable(Drawable drawable) {
            if (verifyDrawable(drawable)) {
                final Rect dirty = drawable.getBounds();
                int scrollX = getScrollX();
                int scrollY = getScrollY();

                if (iconDrawable != null) {
                    if (drawable == iconDrawable) {
                        // Icon bounds are shifted to where onDraw draws the icon. Width 100, no
                        // padding and a 72 px icon give an x shift of 14.
                        scrollX += getLeftInset() + (getWidth() - getRightInset()- getLeftInset() - iconWidth)/2;
                        scrollY += getPaddingTop();
                    }
                }

                invalidate(dirty.left + scrollX, dirty.top + scrollY,
                        scrollX + dirty.right, scrollY + dirty.bottom);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Object tag = getTag();
            int compoundPaddingLeft = getLeftInset();
            int compoundPaddingRight = getRightInset();

            int scrollX = getScrollX();
            int scrollY = getScrollY();
            int width = getWidth();
            int bottom = getBottom();
            int top = getTop();
            
            // The icon is centred in the content width. Width 100, padding 4 and 4 and a 72 px
            // icon give iconLeft = scrollX + 4 + 10.
            iconLeft = scrollX + compoundPaddingLeft +
              (width - compoundPaddingRight- compoundPaddingLeft - iconWidth) / 2;
            iconLeftOffset = iconLeft - scrollX;
            iconTop = scrollY + getPaddingTop();

            BindCallback icon;
            // While rendering the cache for a large shaking folder in bitmap cache mode, the
            // folder's cached icon is drawn instead of the held one.
            if (animating && tag instanceof FolderInfo && ((FolderInfo) tag).getItemCount() > 9
                    && (stateFlags & 0x02) == 0x02 && bitmapCacheMode) {
                icon = ItemCache.getInstance(null).
                        getIcon(((FolderInfo) this.getTag()).getIconKey());
            } else {
                icon = getIconDrawable();
            }

            if (icon != null) {
                canvas.save();
                canvas.translate(iconLeft, iconTop);
                // During a cache render the icon is drawn plainly. Otherwise it goes through the
                // shared paint, which carries the highlight filter and the fade alpha.
                if ((stateFlags & 0x02) == 0x02) {
                    icon.draw(canvas);
                } else {
                    icon.drawWithPaint(canvas, defaultPaint);
                }
                canvas.restore();
            }
           
            // The pre-draw listener is removed only after onPreDraw has run once (state 2).
            if (mPreDrawState == 2) {
                ViewTreeObserver observer = getViewTreeObserver();

                if (observer != null) {
                    observer.removeOnPreDrawListener(this);
                    mPreDrawState = 0;
                }
            }
          
            final int color = currentTextColor;
            if (layout == null) {
                createDefaultLayout();
            }
            Layout layout = this.layout;
            
            final TextPaint paint = mTextPaint;
            paint.setColor(color);
            paint.drawableState = getDrawableState();

            canvas.save();
            
            int extendedPaddingTop = getTextTopOffset();

            int clipLeft = compoundPaddingLeft + scrollX;
            int clipRight = width - compoundPaddingRight + scrollX;
            int clipTop = extendedPaddingTop + scrollY;
            // Clips to the text box below the icon, so a long layout cannot paint over the icon or
            // outside the padding.
            int clipBottom = bottom - top - getTextBottomOffset() + scrollY;
            
            canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
            
            int voffsetText = 0;
            int verticalGravity = gravity & Gravity.FILL_VERTICAL;

            if (verticalGravity != Gravity.TOP) {
            	voffsetText = getTextVerticalOffset(false);
            }
            
            int voffset = 0;
            
            // ShortcutInfo items with a special type below −99 get a fixed 1 px offset instead of
            // the gravity offset.
            if (tag != null && tag instanceof ShortcutInfo 
            		&& ((ShortcutInfo)tag).getSpecialType() < -99) 
            {
            	voffset = 1;
            } else {
            	voffset = voffsetText;
            }

            canvas.translate(compoundPaddingLeft, extendedPaddingTop + voffset);
            
            if ((stateFlags & 0x02) == 0x02) {
                layout.draw(canvas);
            } else {
                // Outside a cache render the label takes the same colour filter as the icon, so
                // highlights tint text too.
                mTextPaint.setColorFilter(defaultPaint.getColorFilter());
                layout.draw(canvas);
                mTextPaint.setColorFilter(null);
            }
            
            canvas.restore();
            
            // With the refresh flag set, the delete button is drawn at full alpha. Without it, the
            // highlight bit is cleared after this draw.
            if ((stateFlags & 0x04) == 0x04) {                
                emblemAlpha = 255;
                drawDeleteButton(canvas, 0, 0);
            } else {
                stateFlags &= ~0x08;
            }

            // Shortcut badges are shown only when switched on globally, and only for shortcuts
            // that are not deleted with their package and are not containers.
            if (shortcutBadgeVisible && tag instanceof ShortcutInfo && 
                    !((ShortcutInfo) tag).isDeletedWithPackage() && 
                    !ItemContainerUtils.isContainerType(((ShortcutInfo) tag).getSpecialType())) {
                drawShortcutBadge(canvas);
            }

            drawBadges(canvas);
        }

        private static int getLayoutWidth(Layout layout) {
            int width = 0;
            int n = layout.getLineCount();
            CharSequence text = layout.getText();
            float maxLineMax = 0;

            // Returns -1 when any line but the last ends without a newline, because a wrapped
            // layout's width says nothing about the text's own width.
            for (int i = 0; i < n - 1; i++) {
                if (text.charAt(layout.getLineEnd(i) - 1) != '\n') {
                    return -1;
                }
            }

            for (int i = 0; i < n; i++) {
                maxLineMax = Math.max(maxLineMax, layout.getLineWidth(i));
            }
            // Widest line, rounded up: lines of 30.2 and 41.6 give 42.
            width = (int) Math.ceil(maxLineMax);

            return width;
        }
        
        private int getTextHeight() {
            return Math.max(getLayoutHeight(layout, true), 0);
        }
        
        private int getLayoutHeight(Layout layout, boolean cap) {
            if (layout == null) {
                return 0;
            }
            int lineCount = layout.getLineCount();
            int padding = getContentTop() + getBottomInset();
            // Includes the icon and padding. One 20 px line with a content top of 80 and a bottom
            // padding of 4 gives 104.
            int height = Math.max(layout.getLineTop(lineCount), 0) + padding;

            if (maxLinesMode == LINES) {
                // Beyond mMaximum lines the height stops at that line plus the layout's bottom
                // padding. In pixel mode mMaximum caps the height directly.
                if (cap && lineCount > mMaximum) {
                    height = Math.max(layout.getLineTop(mMaximum) + layout.getBottomPadding(), 0) + padding;
                    lineCount = mMaximum;
                }
            } else {
                height = Math.min(height, mMaximum);
            }

            if (minLinesMode == LINES) {
                if (lineCount < mMinimum) {
                    int desired = getLineHeight();
                    // Too few lines add room for the missing ones at the current line height.
                    height += desired * (mMinimum - lineCount);
                }
            } else {
                height = Math.max(height, mMinimum);
            }

            // Never below the view's suggested minimum height.
            return Math.max(height, getSuggestedMinimumHeight());
        }
        
        private int getTextVerticalOffset(boolean forceNormal) {
            int voffset = 0;
            int gravity = this.gravity & Gravity.FILL_VERTICAL;

            Layout l = layout;
            if (gravity != Gravity.TOP) {
                int boxHeight = getMeasuredHeight() - getTextTopOffset() - getTextBottomOffset();
                int textHeight = l.getHeight();
                
                if (textHeight < boxHeight) {
                    // A 40 px box with 20 px text gives 10 when centred, or 20 for bottom gravity.
                    // Text that fills or overflows the box is not offset.
                    voffset = (gravity == Gravity.BOTTOM)? (boxHeight - textHeight) : (boxHeight - textHeight) >> 1;
                }
            }

            return voffset;
        }
	
        public void setGravity(int gravity) {
            // Missing horizontal or vertical gravity defaults to left or top.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            boolean newLayout = false;

            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != (this.gravity &
                    Gravity.HORIZONTAL_GRAVITY_MASK)) {

                newLayout = true;
            }

            if (gravity != this.gravity) {
                invalidate();
            }

            this.gravity = gravity;

            // Only a horizontal change needs new line alignment. The rebuild also requests a
            // scroll realignment before the next draw.
            if (layout != null && newLayout) {
                layoutText(layout.getWidth(), 0, UNKNOWN_BORING,
                        UNKNOWN_BORING, getWidth() - getLeftInset() - getRightInset(), true);
            }
        }
        
        // 0: no pre-draw listener, 1: scroll alignment pending, 2: listener to be removed
        private int mPreDrawState = 0;
        
        @Override
        public boolean onPreDraw() {
            // Only a pending alignment is handled; otherwise the draw goes ahead.
            if (mPreDrawState != 1) {
                return true;
            }

            if (layout == null) {
                createDefaultLayout();
            }

            boolean changed = alignTextScroll();            
            mPreDrawState = 2;

            // Returning false cancels this frame when the scroll moved, so the view is drawn again
            // at the new scroll.
            return !changed;
        }

        private boolean alignTextScroll() {
            boolean changed = false;           

            Layout layout = this.layout;
            int line = 0;
            
            // Bottom gravity aligns on the last line, any other on the first.
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                line = layout.getLineCount() - 1;
            }
            
            Layout.Alignment alignment = layout.getParagraphAlignment(line);
            int dir = layout.getParagraphDirection(line);
            int hspace = getWidth() - getLeftInset() - getRightInset();
            int vspace = getHeight() - getTextTopOffset() - getTextBottomOffset();
            int ht = layout.getHeight();
            int scrollX;

            // Centred text narrower than the box is scrolled so its middle meets the box middle. A
            // line from 10 to 50 in a 100 px box gives 30 − 50 = −20. Wider text aligns to its
            // start edge by direction.
            if (alignment == Layout.Alignment.ALIGN_CENTER) {
                scrollX = (int) Math.floor(layout.getLineLeft(line));
                int right = (int) Math.ceil(layout.getLineRight(line));

                if (right - scrollX < hspace) {
                    scrollX = (scrollX + right) / 2 - hspace / 2;
                } else {
                    if (dir < 0) {
                        scrollX = right - hspace;
                    }
                }
            } else if (alignment == Layout.Alignment.ALIGN_NORMAL) {
                if (dir < 0) {
                    scrollX = (int) Math.ceil(layout.getLineRight(line)) - hspace;
                } else {
                    scrollX = (int) Math.floor(layout.getLineLeft(line));
                }
            } else {
                if (dir < 0) {
                    scrollX = (int) Math.floor(layout.getLineLeft(line));
                } else {
                    scrollX = (int) Math.ceil(layout.getLineRight(line)) - hspace;
                }
            }

            // Vertical scroll is used only for bottom gravity when the text is taller than its
            // box.
            int voffset = 0;

            if (ht < vspace) {                
                voffset = 0;                
            } else {

                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                    voffset = ht - vspace;
                }
            }

            if (scrollX != getScrollX() || voffset != getScrollY()) {
                scrollTo(scrollX, voffset);
                changed = true;
            }

            return changed;
        }

        /**
         * Line modes apply to mMinimum and mMaximum, width modes to minWidthValue and maxWidth.
         */
        private int maxLinesMode = LINES;
        private int minLinesMode = LINES;
        private int widthMode = PIXELS;
        private int minWidthMode = PIXELS;

        /**
         * No width limits by default.
         */
        private int maxWidth = Integer.MAX_VALUE;

        private int minWidthValue = 0;
        
        private float lineSpacingExtra = 0.0f;
        /**
         * Line spacing: the font spacing times lineSpacingMult plus lineSpacingExtra.
         */
        private float lineSpacingMult = 1.0f;

        /**
         * Passed to each layout; with true, line tops include the font's extra padding.
         */
        private boolean includeFontPadding = true;        

        public int getTextTopOffset() {
            int top;
            if (maxLinesMode != LINES) {
                top = getContentTop();
            } else {

                // Only with more lines than mMaximum is the visible block placed by gravity. A 40
                // px box with 20 px of visible text moves the top down by 10 when centred.
                if (layout.getLineCount() > mMaximum) {
                    top = getContentTop();
                    int boxht = getHeight() - top - getBottomInset();
                    int textht = layout.getLineTop(mMaximum);

                    if (textht < boxht) {
                        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.TOP:
                            break;

                        case Gravity.BOTTOM:
                            top += boxht - textht;
                            break;

                        case Gravity.CENTER_VERTICAL:
                        default:
                            top += (boxht - textht) / 2;
                            break;
                        }
                    }
                } else {
                    top = getContentTop();
                }
            }

            return top;
        }

        public int getTextBottomOffset() {
            int bottom;
            
            if (maxLinesMode != LINES) {
                bottom = getBottomInset();
            } else {
                // Mirrors getTextTopOffset. The space left by the visible lines goes below them
                // for top gravity and is split for centring.
                if (layout.getLineCount() > mMaximum) {
                    int top = getContentTop();
                    bottom = getBottomInset();
                    int boxht = getHeight() - top - bottom;
                    int textht = layout.getLineTop(mMaximum);

                    if (textht < boxht) {
                        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.TOP:
                            bottom += boxht - textht;
                            break;

                        case Gravity.BOTTOM:
                            break;

                        case Gravity.CENTER_VERTICAL:
                        default:
                            bottom += (boxht - textht) / 2;
                            break;
                        }
                    }
                } else {
                    bottom = getBottomInset();
                }
            }

            return bottom;
        }

        public int getLineHeight() {
            // The font's line spacing scaled and offset, rounded to nearest: 19 px at ×1.2 plus 0
            // gives 22.8, which rounds to 23.
            return toFixedInt(mTextPaint.getFontMetricsInt(null) * lineSpacingMult + lineSpacingExtra);
        }

        public void setMaxEms(int maxems) {
            // In EMS mode onMeasure multiplies the limit by the line height.
            maxWidth = maxems;
            widthMode = EMS;

            requestLayout();
            invalidate();
        }

        public void setMaxWidth(int maxpixels) {
            maxWidth = maxpixels;
            widthMode = PIXELS;

            requestLayout();
            invalidate();
        }

        public void setEms(int ems) {
            // Sets both limits, so the width is fixed at this many line heights.
            minWidthValue = ems;
            maxWidth = ems;
            minWidthMode = EMS;
            widthMode = EMS;

            requestLayout();
            invalidate();
        }

        public void setWidth(int pixels) {
            // Sets both limits, so the width is fixed in pixels.
            minWidthValue = pixels;
            maxWidth = pixels;
            minWidthMode = PIXELS;
            widthMode = PIXELS;

            requestLayout();
            invalidate();
        }

        public void setLineSpacing(float add, float mult) {
            lineSpacingMult = mult;
            lineSpacingExtra = add;

            if (layout != null) {
                // Spacing changes line tops, so an existing layout is dropped and rebuilt.
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }

        public void setMinEms(int minems) {
            minWidthValue = minems;
            minWidthMode = EMS;

            requestLayout();
            invalidate();
        }

        public void setMinWidth(int minpixels) {
            minWidthValue = minpixels;
            minWidthMode = PIXELS;

            requestLayout();
            invalidate();
        }

        public void setTypeface(Typeface tf, int style) {
            // For styles the typeface lacks, bold is faked and italic becomes a −0.25 skew. A bold
            // typeface asked for bold italic gets only the skew.
            if (style > 0) {
                if (tf == null) {
                    tf = Typeface.defaultFromStyle(style);
                } else {
                    tf = Typeface.create(tf, style);
                }

                setTypeface(tf);
                // now compute what (if any) algorithmic styling is needed
                int typefaceStyle = tf != null ? tf.getStyle() : Typeface.NORMAL;
                int need = style & ~typefaceStyle;
                mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
                mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
            } else {
                // Style 0 turns both fake styles off.
                mTextPaint.setFakeBoldText(false);
                mTextPaint.setTextSkewX(0);
                setTypeface(tf);
            }
        }

        public void setTypeface(Typeface tf) {
            // The layout is rebuilt only when the typeface really changes.
            if (mTextPaint.getTypeface() != tf) {
                mTextPaint.setTypeface(tf);

                if (layout != null) {
                    invalidateLayout();
                    requestLayout();
                    invalidate();
                }
            }
        }

        public void setTextScaleX(float size) {
            // A changed scale also stops setText from resetting it to 1.
            if (size != mTextPaint.getTextScaleX()) {
                textScaleXOverridden = true;
                mTextPaint.setTextScaleX(size);

                if (layout != null) {
                    invalidateLayout();
                    requestLayout();
                    invalidate();
                }
            }
        }

        public void setIncludeFontPadding(boolean includepad) {
            // Font padding changes line tops, so an existing layout is dropped and rebuilt.
            this.includeFontPadding = includepad;

            if (layout != null) {
                invalidateLayout();
                requestLayout();
                invalidate();
            }
        }

        @Override
        public void setPadding(int left, int top, int right, int bottom) {
            boolean changed = false;

            // The layout is dropped only when a side actually changes; the view is invalidated
            // either way.
            if (left != getPaddingLeft()) {
                changed = true;
            } else {
                if (right != getPaddingRight()) {
                    changed = true;
                } else {
                    if (top != getPaddingTop()) {
                        changed = true;
                    } else {
                        if (bottom != getPaddingBottom()) {
                            changed = true;
                        }
                    }
                }
            }

            if (changed) {               
                invalidateLayout();
            }

            super.setPadding(left, top, right, bottom);
            invalidate();
        }

        @Override
        public int getBaseline() {
            if (layout == null) {
                return super.getBaseline();
            }
            int voffset = 0;
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.TOP) {
                voffset = getTextVerticalOffset(true);
            }
            // Baseline of the first line, below the text top offset and the gravity offset, so it
            // sits under the icon.
            return getTextTopOffset() + voffset + layout.getLineBaseline(0);
        }

        @Override
        protected int computeHorizontalScrollRange() {
            if (layout != null) {
                // The scroll ranges report the layout's full size, which is the VERY_WIDE layout
                // width.
                return layout.getWidth();
            }
            return super.computeHorizontalScrollRange();
        }

        @Override
        protected int computeVerticalScrollRange() {
            if (layout != null) {
                return layout.getHeight();
            }
            return super.computeVerticalScrollRange();
        }

        @Override
        protected int computeVerticalScrollExtent() {
            // Visible text height: the view height minus the icon, top padding and bottom padding.
            return getHeight() - getContentTop() - getBottomInset();
        }
        
    // Center of the icon in view coordinates
    public float[] getIconCenter() {
    		// Taken from the last onDraw. iconLeftOffset has the scroll removed, so with
    		// iconLeftOffset 14, a 72 px icon and top padding 8 the centre is (50, 44).
    		return new float[] { iconLeftOffset + iconWidth / 2.0f, getPaddingTop() + iconHeight / 2.0f };
    }
}
