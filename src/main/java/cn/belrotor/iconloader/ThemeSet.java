/*
 * Loads one icon theme from a package and renders launcher icons with it. The constructor splits
 * themePath into a package and an optional path, gets that package's Resources, and loadTheme
 * picks a loader by type to fill a ThemeConfig. When the config is valid, applyTheme copies it
 * into name tables through populateFrom. The rendering overrides then draw background frames
 * chosen by index, an overlay layer, numbered image slots and per-component icons. When the render
 * mode is 3 or 5, bitmaps go through ShadowProcessor, which init prepares lazily. release empties
 * every table and sets the counts to zero.
 */
package cn.belrotor.iconloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.belrotor.lib.ShadowProcessor;

class ThemeSet extends IconRenderer {
	
	protected String themePath;
    protected Random random;
    protected WeakReference[] frameCache;
    protected int frameCount;
    protected String[] frameNames;
    protected String[] iconNames;
    protected ArrayList frameBitmaps;
    protected Bitmap backgroundBitmap;
    protected Bitmap foregroundBitmap;
    protected HashMap componentIndex;
    protected List previewNames;
    protected List wallpaperNames;
    protected String[] componentNames;
    protected IconConfig info;
    private boolean iconNeedsBackground = false;
    protected int componentCount;
    protected Bitmap scratchBitmap;

	protected static final String TAG = ThemeSet.class.getName();
	
	protected ThemeSet(ThemeManager manager, Context context) {
		this(manager, context, null);
		// Set after the chained constructor, so it overrides the mode that populateFrom copied
		// from the theme's scale mode.
		defaultMode = 1;
	}
	
	protected ThemeSet(ThemeManager manager, Context context, String themePath) {
		this(manager, context, themePath, 0);
	}
	
	protected ThemeSet(ThemeManager manager, Context context, 
			String themePath, int type) {
		super(manager, context);
		Resources res = null;
		String pkgName = null;
		// A null path means the host application's own package and Resources, and the package name
		// then serves as the path.
		if(themePath == null) {
			pkgName = context.getPackageName();
			res = context.getResources();
			themePath = pkgName;
		} else try {
			// For "pkg/dir/file" the package is "pkg". Without a slash the whole string is the
			// package.
			int p = themePath.indexOf('/');
			if(p >= 0) {
				pkgName = themePath.substring(0, p);
			} else {
				pkgName = themePath;
			}
			res = packageManager.getResourcesForApplication(pkgName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// With an unknown package, res stays null, applyTheme is never reached and the theme
			// never becomes ready.
			pkgName = null;
		}
		this.packageName = pkgName;
		if(res != null) {
			ThemeConfig config = loadTheme(res, themePath, type);
			if(config != null) {
				applyTheme(pkgName, res, config);
			}
		}
	}

	protected ThemeConfig loadTheme(Resources res, String path, int type) {
		ThemeConfig config = new ThemeConfig();
		// Each type has its own loader. Any other type leaves the config empty, so isValid decides
		// whether it is rejected.
		switch(type) {
		case 0:
			loadBaseTheme(path, res, config);
			break;
		case 1:
			loadFromDirectory(path, res, config);
			break;
		case 2:
			loadFromZip(path, res, config);
			break;
		case 3:
			loadFromAssets(path, res, config);
			break;
		}
		if(config.isValid()) {
			return config;
		} else {
			return null;
		}
	}

	/**
	 * Without a '/', this looks for the raw resource "base_theme" first and then "ralvoto_theme".
	 * With a '/', the text after it is resolved as a raw resource path.
	 */
	private void loadBaseTheme(String themePath, Resources res, ThemeConfig config) {
		String packageName = themePath;
		String path = null;
		// "pkg/dir/file" gives package "pkg" and path "dir/file".
		int p = themePath.indexOf('/');
		if(p >= 0) {
			packageName = themePath.substring(0, p);
			p++;
			path = themePath.substring(p);
		}
		int resId = 0;
		if(path == null) {
			resId = res.getIdentifier("base_theme", "raw", packageName);
			if(resId == 0) {
				resId = res.getIdentifier("ralvoto_theme", "raw", packageName);
				// The ralvoto_theme path is recorded even when that lookup also returns 0.
				this.themePath = packageName + "/ralvoto_theme";
			} else {
			    this.themePath = packageName + "/base_theme";
			}
		} else {
			resId = ThemeManager.resolveResourceId(res, packageName, path, "raw");
			this.themePath = themePath;
		}
    	if(resId != 0) {
			// The raw stream is handed to the parser, which fills config.
			ThemeConfigLoader.parseConfig(
					res.openRawResource(resId), 
					config);
			// Set only when a config resource was actually parsed. It decides whether component
			// icons are re-rendered.
			iconNeedsBackground = config.info.iconNeedsBackground;
		}
    	// The theme name and author fall back to the package's theme_name and theme_author strings, but
    	// only when the parsed config left them null.
    	if(config.info.themeName == null) {
    		int resStr = res.getIdentifier("theme_name", "string", packageName);
    		if(resStr != 0) {
    			config.info.themeName = res.getString(resStr);
    		}
    	}
    	if(config.info.author == null) {
    		int resStr = res.getIdentifier("theme_author", "string", packageName);
    		if(resStr != 0) {
    			config.info.author = res.getString(resStr);
    		}
    	}
	}

	/**
	 * The directory, zip and asset loaders each record the given path as themePath and leave the
	 * parsing to ThemeConfigLoader.
	 */
	private void loadFromDirectory(String dirPath, Resources res, ThemeConfig config) {
    	this.themePath = dirPath;
		ThemeConfigLoader.loadThemeResources(dirPath, res, config);
	}

	private void loadFromZip(String fileName, Resources res, ThemeConfig config) {
    	this.themePath = fileName;
    	ThemeConfigLoader.loadThemeDescriptor(fileName, res, config);
	}

	private void loadFromAssets(String path, Resources res, ThemeConfig config) {
	    this.themePath = path;
	    ThemeConfigLoader.loadDefaultTheme(path, res, config);
	}

    /**
     * The name tables and collections must exist before populateFrom fills them. resolveStrings
     * needs the info that populateFrom creates. ready is set last, so only a fully populated
     * theme reports ready.
     */
    private void applyTheme(String packageName, Resources res, ThemeConfig config) {
		this.packageName = packageName;
		this.resources = res;
		// 19 slots, matching the 19 images populateFrom copies and the index < 19 check in
		// createImage.
		this.iconNames = new String[19];
		this.frameCount = 0;
		this.wallpaperNames = new ArrayList();
		this.previewNames = new ArrayList();
		this.componentIndex = new HashMap();
		this.componentCount = 0;
		populateFrom(this, config);
        this.info.resolveStrings(res, this.packageName);
		ready = true;
	}

    @Override
	protected void onDrawBackground(Canvas canvas, int index) {
        // A theme without frames uses the base background. Otherwise the index is folded into
        // range: -7 with 3 frames becomes 7, and 7 % 3 selects frame 1.
        if(0 == frameCount) {
            super.onDrawBackground(canvas, index);
        } else {
            if(index < 0) {
                index = -index;
            }
            index = index % frameCount;
            Bitmap bgFrame = getFrame(index);
            if(bgFrame != null) {
                canvas.drawBitmap(bgFrame, 0, 0, null);
            }
        }
    }
    
    /**
     * The cache array is allocated on first use with frameCount slots, and index must be below
     * that count. Frames are held weakly, so one that was collected is decoded again at screen
     * size. A failed load is not cached, so it is tried again next time.
     */
    protected Bitmap getFrame(int index) {
        WeakReference[] cache = frameCache;
        if(cache == null) {
            cache = new WeakReference[frameCount];
            frameCache = cache;
        }
        Bitmap frame = null;
        if(cache[index] != null) {
            frame = (Bitmap) cache[index].get();
        }
        if(frame == null) {
            String fileName = frameNames[index];
            ScreenSize ss = manager.screenSize;
            frame = loadBitmap(fileName, ss.width, ss.height);
            if(frame != null) {
                cache[index] = new WeakReference(frame);
            }
        }
        return frame;
    }

	@Override
	protected void onDrawOverlay(Canvas canvas) {
        // The manager's layer 1, if present, is drawn over the whole canvas from the origin.
        Bitmap bgOver = manager.getLayer(1);
        if(bgOver != null) {
            canvas.drawBitmap(bgOver, 0, 0, null);
        }
	}

    /**
     * Only slots below 19 are handled, and a negative index throws. Slot 7 is the screen size
     * times info.scale, so 100x100 at scale 0.8 gives 80x80. Other slots take the size fillSize
     * gives for their index, starting from -1 in both entries.
     */
    @Override
    public Bitmap createImage(int index) {
        Bitmap ret = null;
        if(index < 19) {
            String name = iconNames[index];
            if(name != null) {
                if(7 == index) {
                    float s = info.scale;
                    size[0] = (int) (manager.screenSize.width * s);
                    size[1] = (int) (manager.screenSize.height * s);
                } else {
                    size[0] = -1;
                    size[1] = -1;
                    manager.screenSize.fillSize(index, size, size);
                }
                ret = loadBitmap(name, size[0], size[1]);
            }
        }
        return ret;
    }
    
    /**
     * The count check stops the lookup after release, when componentIndex is null and the count is
     * 0. The same guard is in loadComponentIcon.
     */
    public boolean hasComponentIcon(ComponentName component) {
        boolean ret = false;
        if(componentCount > 0) {
            ret = componentIndex.containsKey(component);
        }
        return ret;
    }
    
    @Override
    public Bitmap getActivityIcon(ComponentName component, int frame, int mode) {
        Bitmap icon = loadComponentIcon(component);
        if(icon != null) {
            // A theme image is passed through the base renderer only when its icons need the
            // background (icon_need_bg). If no theme image exists, the base icon is used.
            if(iconNeedsBackground) {
                icon = super.renderBitmap(icon, frame, mode);
            }
        } else {
            icon = super.getActivityIcon(component, frame, mode);
        }
        return icon;
    }
    
    private Bitmap loadComponentIcon(ComponentName component) {
        Bitmap ret = null;
        if(componentCount > 0) {
            Integer index = (Integer) componentIndex.get(component);
            if(index != null) {
                int i = index.intValue();
                ScreenSize ss = manager.screenSize;
                // The component's image is decoded at the full screen size.
                ret = loadBitmap(componentNames[i], ss.width, ss.height);
                if(ret != null) {
                    Map map = ComponentIconCache.cache;
                    // The lock on the shared map keeps the remove and put together, so the map
                    // ends up recording which theme image name served this component.
                    synchronized (map) {
                        if(map.get(component) != null) {
                            map.remove(component);
                        }
                        map.put(component, componentNames[i]);
                    }
                }
            }
        }
        return ret;
    }
    
    @Override
    public Bitmap renderBitmap(Bitmap icon, int styleIndex, int mode) {
        Bitmap ret;
        // modes 3 and 5 are rendered through the shadow processor
        if((3 != defaultMode) && (5 != defaultMode)) {
            ret = super.renderBitmap(icon, styleIndex, mode);
        } else {
            if(needsInit) {
                init();
            }
            if(mode == 0) {
                mode = defaultMode;
            }
            if(mode == 3 || mode == 5) {
                ret = renderShadow(icon, styleIndex, mode == 3);
                if(ret != null) {
                    return ret;
                }
            }
            ret = super.renderBitmap(icon, styleIndex, mode);
        }
        return ret;
    }
    
    @Override
    protected Bitmap renderDrawable(Drawable drawable, int styleIndex, int mode) {
        Bitmap ret;
        if((3 != defaultMode) && (5 != defaultMode)) {
            ret = super.renderDrawable(drawable, styleIndex, mode);
        } else {
            if(needsInit) {
                init();
            }
            if(mode == 0) {
                mode = defaultMode;
            }
            if(mode == 3 || mode == 5) {
                Bitmap source = null;
                if (drawable instanceof BitmapDrawable) {
                    source = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    source = scratchBitmap;
                    Canvas c = canvas;
                    c.setBitmap(source);
                    Rect bounds = new Rect(drawable.getBounds());
                    drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
                    drawable.draw(c);
                    drawable.setBounds(bounds);
                    c.setBitmap(emptyBitmap);
                }
                ret = renderShadow(source, styleIndex, mode == 3);
                if(ret != null) {
                    return ret;
                }
            }
            ret = super.renderDrawable(drawable, styleIndex, mode);
        }
        return ret;
    }
	
	/**
	 * Counts are reset to zero so the count checks elsewhere see an empty theme. After release,
	 * getDefaultIcon, getPreviewCount, getPreview and openStream dereference null tables and must
	 * not be called.
	 */
	@Override
	public void release() {
	    info = null;
	    if(previewNames != null) {
	        previewNames.clear();
	        previewNames = null;
	    }
	    if(wallpaperNames != null) {
	        wallpaperNames.clear();
	        wallpaperNames = null;
	    }
	    if(frameBitmaps != null) {
	        frameBitmaps.clear();
	        frameBitmaps = null;
	    }
	    if(backgroundBitmap != null) {
	        if(!backgroundBitmap.isRecycled()) {
	            backgroundBitmap.recycle();
	        }
	        backgroundBitmap = null;
	    }
        if(foregroundBitmap != null) {
            if(!foregroundBitmap.isRecycled()) {
                foregroundBitmap.recycle();
            }
            foregroundBitmap = null;
        }
	    if(scratchBitmap != null) {
	        if(!scratchBitmap.isRecycled()) {
	            scratchBitmap.recycle();
	        }
	        scratchBitmap = null;
	    }
	    if(componentIndex != null) {
	        componentIndex.clear();
	        componentIndex = null;
	    }
	    componentCount = 0;
	    if(componentNames != null) {
	        String[] names = componentNames;
	        int N = names.length;
	        for(int i = 0; i < N; i++) {
	            names[i] = null;
	        }
	    }
	    componentNames = null;
	    frameCache = null;
	    frameCount = 0;
	    random = null;
	    if(frameNames != null) {
	        String[] names = frameNames;
	        int N = names.length;
	        for(int i = 0; i < N; i++) {
	            names[i] = null;
	        }
	    }
	    frameNames = null;
	    if(iconNames != null) {
	        String[] names = iconNames;
	        int N = names.length;
	        for(int i = 0; i < N; i++) {
	            names[i] = null;
	        }
	    }
	    iconNames = null;
	    themePath = null;
		// The base class is released only after this class's fields are cleared.
		super.release();
	}

    public InputStream openStream(int index) {
        InputStream is = null;
        // Negative indexes throw from the list. Out-of-range indexes, names without an id and
        // missing resources give null.
        if(index < wallpaperNames.size()) {
            int resId = getResourceId((String) wallpaperNames.get(index));
            if(resId != 0) {
                try {
                    is = resources.openRawResource(resId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return is;
    }

	public int getPreviewCount() {
	    return previewNames.size();
	}
	
	public Bitmap getDefaultIcon(int width, int height) {
        return loadBitmap(iconNames[18], width, height);
	}
	
	public Bitmap getPreview(int index, int width, int height) {
	    Bitmap ret = null;
	    if(index < previewNames.size()) {
	        ret = loadBitmap((String)previewNames.get(index), width, height);
	    }
	    return ret;
	}

	public boolean getIconNames(ArrayList array) {
	    // Returns false only for a null list. Otherwise the list is cleared and filled with the
	    // non-null component image names, in the order populateFrom stored them.
	    boolean ret = true;
	    if(array != null) {
	        array.clear();
	        if(componentNames != null) {
	            String[] names = componentNames;
	            int N = names.length;
	            for(int i = 0; i < N; i++) {
	                String name = names[i];
	                if(name != null) {
	                    array.add(name);
	                }
	            }
	        }
	    } else {
	        ret = false;
	    }
	    return ret;
	}
	
    public boolean getFrameNames(ArrayList array) {
        boolean ret = true;
        if(array != null) {
            array.clear();
            // Only the first frameCount names are copied. After release both are empty, so the
            // list is left empty.
            if(frameNames != null && frameCount > 0) {
                int n = frameCount;
                for(int i = 0; i < n; i++) {
                    String name = frameNames[i];
                    if(name != null) {
                        array.add(name);
                    }
                }
            }
        } else {
            ret = false;
        }
        return ret;
    }
    
    public Bitmap loadBitmapNamed(String name) {
        Bitmap ret = null;
        if(name != null) {
            size[0] = -1;
            size[1] = -1;
            // Named bitmaps are sized as slot 5.
            manager.screenSize.fillSize(5, size, size);
            ret = loadBitmap(name, size[0], size[1]);
        }
        return ret;
    }
    
    /**
     * config.images must have at least 19 entries, and config.wallpapers and config.previews must
     * not be null, since both are iterated without a check. The wallpaper and preview names are
     * added to the theme's existing lists.
     */
    protected static void populateFrom(ThemeSet theme, ThemeConfig config) {
        final String[] images = config.images;
        final String[] names = theme.iconNames;
        int N = 19;
        for(int i = 0; i < N; i++) {
            names[i] = images[i];
        }
        final List wallpaperNames = theme.wallpaperNames;
        for(Object name : config.wallpapers) {
            wallpaperNames.add(name);
        }
        final List previewNames = theme.previewNames;
        for(Object name : config.previews) {
            previewNames.add(name);
        }
        List<String> backgrounds = config.backgrounds;
        if(backgrounds != null) {
            N = backgrounds.size();
        } else {
            N = 0;
        }
        if(N > 0) {
            String[] frames = theme.frameNames;
            // The existing frameNames array is reused when its length already matches the
            // background count.
            if(frames == null || frames.length != N) {
                frames = new String[N];
            }
            int i = 0;
            for(String name : backgrounds) {
                frames[i++] = name;
            }
            theme.frameNames = frames;
            theme.frameCount = i;
        } else {
            theme.frameNames = null;
            theme.frameCount = 0;
        }
        Map<String, List<ComponentName>> map = config.icons;
        int c;
        if(map != null) {
            c = map.size();
        } else {
            c = 0;
        }
        if(c > 0) {
            HashMap componentIndex = theme.componentIndex;
            String[] componentNames = theme.componentNames;
            if(componentNames == null || componentNames.length != c) {
                componentNames = new String[c];
            }
            componentIndex.clear();
            int i = 0;
            // Each image key gets the next index, and every component listed under it maps to that
            // index. With {"a": [X, Y], "b": [Z]} in that iteration order, X and Y map to 0 and Z
            // maps to 1. A component listed under two keys keeps the later key.
            for(Map.Entry<String, List<ComponentName>> entry : map.entrySet()) {
                componentNames[i] = entry.getKey();
                List<ComponentName> components = entry.getValue();
                if(components != null) {
                    for(ComponentName name: components) {
                        componentIndex.put(name, i);
                    }
                }
                i++;
            }
            theme.componentNames = componentNames;
            theme.componentCount = i;
        }
        // When the config has no icons, componentNames and componentCount are left as they were,
        // and applyTheme has already reset the count to 0.
        theme.info = new IconConfig(config.info);
        // The theme's scale mode is the render mode. Modes 3 and 5 take the shadow path.
        theme.defaultMode = theme.info.scaleMode;
    }

    @Override
    protected float getScale() {
        // info is null after release, so this must not be called then. The same holds for
        // getClipBounds.
        return info.clipScale;
    }
    
    @Override
    protected RectF getClipBounds() {
        return info.clipRect;
    }
    
    @Override
    protected void init() {
        super.init();
        // The frames and shadow state are set up only in the two shadow modes.
        if(3 == defaultMode || 5 == defaultMode) {
            initFrames();
        }
    }
    
    /**
     * Every frame is loaded and kept in frameBitmaps, which holds them strongly even though
     * getFrame caches them weakly. The frames, layers 1 and 2 and maskBitmap go to
     * ShadowProcessor. A screen-sized ARGB_8888 scratch bitmap is made for renderDrawable, a mask
     * is loaded by name, and random is seeded from the current time.
     */
    private void initFrames() {
        final ShadowProcessor shadows = ShadowProcessor.getInstance();
        final ArrayList frames = new ArrayList();
        for(int i = 0; i < frameCount; i++) {
            frames.add(getFrame(i));
        }
        frameBitmaps = frames;
        backgroundBitmap = manager.getLayer(1);
        foregroundBitmap = manager.getLayer(2);
        shadows.setup(frames, null, null, backgroundBitmap, foregroundBitmap, maskBitmap);
        ScreenSize ss = manager.screenSize;
        scratchBitmap = Bitmap.createBitmap(
                ss.width, ss.height,
                Bitmap.Config.ARGB_8888);
        shadows.mask = loadBitmap("icbk_shadow_cover_mask_mask", ss.width, ss.height);
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }
    
    /**
     * addShadow is true only for mode 3. When applyMask returns null, the callers fall back to
     * base rendering.
     */
    private Bitmap renderShadow(Bitmap source, int styleIndex, boolean addShadow) {
        final ShadowProcessor shadows = ShadowProcessor.getInstance();
        return shadows.applyMask(source, styleIndex, addShadow);
    }
}
