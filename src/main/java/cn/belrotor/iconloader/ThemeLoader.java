/*
 * Builds a list of installed icon themes and later reopens their images as raw streams. loadThemes
 * asks ThemeManager for the theme packages, loads each one as a ThemeSet, and copies its default
 * icon id and preview ids into a ThemeEntry appended to the caller's list. The ThemeSet is then
 * released. openDefaultStream and openStreamAt take an entry's ids back to the package's
 * Resources, which are cached per package name. A static running flag lets cancel() stop a scan
 * between preview names and between packages.
 */
package cn.belrotor.iconloader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.InputStream;
import java.util.List;
import java.util.WeakHashMap;

public class ThemeLoader {
	static final String TAG = ThemeLoader.class.getName();
	
	/**
	 * WeakHashMap holds its keys weakly, so a cached Resources can drop out and is then fetched
	 * again from the PackageManager.
	 */
	private static WeakHashMap resourcesCache = new WeakHashMap(); 
	/**
	 * Shared by every load. loadThemes sets it to true on entry, so a cancel() made before the
	 * call has no effect on that call.
	 */
	private static boolean running = false;
	
	public static void cancel() {
	    running = false;
	}
	
	/**
	 * Only type 0 is scanned. Each theme is released after reading, so entries keep resource ids
	 * and the config object rather than bitmaps. An entry is added only if a default icon id
	 * exists or requireIcon is false. The listener gets onLoadFinished after every entry.
	 */
	public static void loadThemes(Context context, PackageManager pm, List list, 
			ThemeLoadListener listener, boolean requireIcon) {
	    running = true;
	    boolean hasListener = listener != null;
        ThemeManager tm = ThemeManager.getInstance(context);
	    for(int type = 0; type < 1; type++) {
	        List packages = ThemeManager.getThemePackages(context, pm, ThemeManager.themeTypes[type]);
	        for(String packageName : (List<String>) packages) {
	            ThemeSet ts = tm.loadThemeSet(packageName, type);
	            // Themes that failed to load or have no Resources are skipped but still released
	            // below.
	            if(ts != null && ts.isReady() && ts.resources != null) {
	                int defaultRes = 0;
	                int[] extraRes = null;
	                String[] iconNames = ts.iconNames;
	                if(iconNames != null) {
	                    String defaultIcon = iconNames[18];
	                    if(defaultIcon != null) {
	                        defaultRes = ts.getResourceId(defaultIcon);
	                    }
	                }
	                // extraCount is first the array size, then it is reset to count only the
	                // nonzero ids written. With three preview names where one has no id, extraRes
	                // has length 3, extraCount ends at 2 and the last slot stays 0.
	                int extraCount = 0;
	                List previewNames = ts.previewNames;
	                if(previewNames != null) {
	                    extraCount = previewNames.size();
	                    if(extraCount > 0) {
	                        extraRes = new int[extraCount];
                            extraCount = 0;
	                        for(String name : (List<String>) previewNames) {
	                            int resId = ts.getResourceId(name);
	                            if(resId != 0) {
	                                extraRes[extraCount++] = resId;
	                            }
	                            // A cancel during the preview scan stops it here, and the check
	                            // below then drops the whole theme instead of adding a partial
	                            // entry.
	                            if(!running) {
	                                break;
	                            }
	                        }
	                    } 
	                } 
	                if(!running) {
	                    //interrupted;
	                } else if(defaultRes != 0 || !requireIcon) {
	                    ThemeEntry entry = new ThemeEntry(
	                            ts.packageName,
	                            ts.themePath,
	                            type, 
	                            defaultRes, 
	                            extraCount,
	                            extraRes, 
	                            ts.info);
	                    list.add(entry);
	                    if(hasListener) {
	                        listener.onThemeLoaded(entry);
	                        listener.onLoadFinished();
	                    }
	                }
	            }
	            // Release comes before the cancel check, so the theme that was just loaded is
	            // released before the method returns.
	            if(ts != null) {
	                ts.release();
	            }
	            if(!running) {
	                return;
	            }
	        }
	    }
	}
	
    /**
     * On a cache miss the Resources come from the PackageManager. If the package is not found,
     * null is returned and nothing is cached, so the next call tries again.
     */
    private static Resources getThemeResources(PackageManager pm, String packageName) {
        Resources res = (Resources) resourcesCache.get(packageName);
        if(res == null) {
            try {
                res = pm.getResourcesForApplication(packageName);
                resourcesCache.put(packageName, res);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return res;
    }
    
    public static InputStream openDefaultStream(PackageManager pm, ThemeEntry entry) {
        InputStream is = null;
        int resId = entry.iconResId;
        // With no default icon, the first nonzero preview id stands in. For extraIds {0, 5, 9} and
        // extraCount 3, id 5 is opened.
        if(resId == 0) {
            int extraCount = entry.extraCount;
            if(extraCount > 0) {
                for(int i = 0; i < extraCount; i++) {
                    if(entry.extraIds[i] != 0) {
                        resId = entry.extraIds[i];
                        break;
                    }
                }
            }
        } 
        if(resId != 0) {
            Resources res = getThemeResources(pm, entry.packageName);
            if(res != null) {
                try {
                    is = res.openRawResource(resId);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when no usable id exists, the package cannot be resolved or the resource is
        // missing. Otherwise the caller receives the open stream.
        return is;
    }
    
    public static InputStream openStreamAt(PackageManager pm, ThemeEntry entry, int index) {
        InputStream is = null;
        // Only the upper bound is checked, so index must be non-negative. Slots past the filled
        // count, or with id 0, give null.
        if(index < entry.extraCount) {
            int resId = entry.extraIds[index];
            if(resId != 0) {
                Resources res = getThemeResources(pm, entry.packageName);
                if(res != null) {
                    try {
                        is = res.openRawResource(resId);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } 
        }
        return is;
    }

}
