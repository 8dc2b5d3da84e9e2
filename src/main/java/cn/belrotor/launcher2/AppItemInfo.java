package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Represents an item in the launcher which is a normal application package.
 */

public class AppItemInfo extends AtomItemInfo {
	
	public static final Parcelable.Creator CREATOR=new ItemInfoCreator(AppItemInfo.class);
	
    AppItemInfo() {
        
    }

    public AppItemInfo(ContentValues values) {
    	super(values);
    }

	public AppItemInfo(Intent intent){
		super(intent);
	}

	/**
	 * The item stands for its package and goes when the package is deleted.
	 */
	@Override
	public boolean isDeletedWithPackage() {
		return true;
	}

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
    	super.restoreFromCursor(app, c, cv);
    }
    
    /**
     * Loads the package icon, falling back to the icon the cache loads for this item.
     */
    @Override
    public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
    	Bitmap b = loadPackageIcon(app, cache);
    	return (b==null) ? cache.loadIconForItem(this) : b;
    }
    
    /**
     * Gets the icon from the cache, or loads it and stores it in the cache.
     */
    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache cache){
    	// Lookup order: cached icon, custom or themed icon, themed cache icon, default icon. Only
    	// a non-null result is cached, so a miss is retried on the next call.
    	Bitmap b = cache.getCachedIcon(this);
    	if(b==null){
	    	b = loadIconBitmap(app, cache);
	    	
	    	// Without theme support or an icon state, the cache icon is not tried here, and the
	    	// default icon is used instead.
	    	if(b==null && LauncherModel.SUPPORT_THEME && iconState!=null){
	    			b = cache.loadIconForItem(this);
	    			if(b!=null){
	    				b = transformBitmap(app, cache, b);
	    			}
	    	}
	    	if(b==null){
	    		b = cache.loadDefaultIcon(this);
	    	}
	    	if(b!=null)
	    		cache.setItemIcon(this, b);
    	}
    	return b;
    }
}
