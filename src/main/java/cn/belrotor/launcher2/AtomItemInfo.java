/*
 * Launcher item that starts one intent and adds a custom title, a custom icon path, a hidden flag,
 * an optional theme IconState and an optional promo download on top of the base item. Its fields
 * come from a database cursor, go into a Parcel and come back out in the same order, and are saved
 * through ItemCache. Theme parts run only when LauncherModel.SUPPORT_THEME is set. Click times are
 * stored through a content provider, and from them comes a clicks-per-day figure that is cached in
 * clickFrequency.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.IconFactory;
import cn.belrotor.launcher2.util.DebugLog;
import cn.belrotor.lib.IconRenderer;
import cn.belrotor.lib.IconRule;

import java.util.ArrayList;

/**
 * A launcher item that starts a single intent, with an optional custom title,
 * custom icon path and theme icon state.
 */

public class AtomItemInfo extends ItemInfo {
	/**
	 * Time of the last purge of old click rows, shared by all items. Zero means no purge has
	 * happened yet, so the first cleanOldClicks call in a process always deletes.
	 */
	private static long lastCleanupTime = 0;
	public static final Parcelable.Creator CREATOR=new ItemInfoCreator(AtomItemInfo.class);

	/**
	 * An empty title means no custom title, and getTitle falls back to the base title.
	 */
	private CharSequence customTitle = "";

	protected String customIconPath = "";
	
	/**
	 * Theme rendering settings. Null until loaded, parcelled or set, and the parcel methods create
	 * an empty one when it is missing.
	 */
	protected IconState iconState;
	
	AtomItemInfo() {
        
    }
	
	private boolean hidden;
    
    public AtomItemInfo(ContentValues values) {
    	super(values);
    	hidden = false;
    }

	public AtomItemInfo(Intent intent){
		super(intent);
		hidden = false;
	}

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
    	super.restoreFromCursor(app, c, cv);  
    	// cv maps column names to cursor indexes. A null column keeps the current path.
    	String iconPath=c.getString(cv.getAsInteger("customIconPath"));
    	if(iconPath!=null){
    		this.customIconPath = iconPath;  
    	}
    	if(LauncherModel.SUPPORT_THEME){
    		app.getAppHelper().loadIconState(this);
    	}
    	String customTitle=c.getString(cv.getAsInteger("customTitle"));
    	// An empty stored title leaves the current custom title in place.
    	if(customTitle!=null && customTitle.length()>0){
    		this.customTitle=customTitle;
    	}
    }
	    
    /**
     * Sets up a launcher intent for the given component with the given launch flags.
     * @param component the component the intent starts
     * @param launchFlag the flags of the intent
     */
    final void setupShortcutIntent(ComponentName component, int launchFlag){
		intent =new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(component);
		intent.setFlags(launchFlag);
		// The extra carries the concrete item class name with the launch intent.
		intent.putExtra("mobi.ralvoto.launcher.shortcut", this.getClass().getName());
    }
 	
    @Override
    public void readFromParcel(Parcel in){
    	// Must read exactly what writeToParcel writes and in the same order: first the theme block
    	// (present only with SUPPORT_THEME, so both sides depend on the same flag), then the
    	// title, the path and the hidden flag.
    	super.readFromParcel(in);
    	if(LauncherModel.SUPPORT_THEME){
	    	if(iconState==null)
	    		iconState = new IconState();
	    	iconState.iconName=in.readString();
	    	iconState.position=in.readInt();
	    	iconState.type=in.readInt();
	    	boolean[] topbooleans=new boolean[3];
	    	in.readBooleanArray(topbooleans);
	    	iconState.showLabel=topbooleans[0];
	    	iconState.roundedCorners=topbooleans[1];
	    	iconState.shadow=topbooleans[2];
    	}
    	customTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
       	customIconPath = in.readString();
    	boolean[] booleans=new boolean[1];
    	in.readBooleanArray(booleans);
    	hidden=booleans[0];
    }

    @Override
    public void writeToParcel(Parcel out, int flags){
    	super.writeToParcel(out, flags);
    	if(LauncherModel.SUPPORT_THEME){
    		// An empty IconState is created so the theme block is always written while
    		// SUPPORT_THEME is on, keeping the layout readFromParcel expects.
    		if(iconState==null)
	    		iconState = new IconState();
	    	out.writeString(iconState.iconName);
	    	out.writeInt(iconState.position);
	    	out.writeInt(iconState.type);
	    	out.writeBooleanArray(new boolean[]{iconState.showLabel, iconState.roundedCorners, iconState.shadow});
    	}
    	TextUtils.writeToParcel(customTitle, out, flags);
       	out.writeString(customIconPath);
    	out.writeBooleanArray(new boolean[]{hidden});
    }
    
    @Override
    void fillValues(ContentValues values){
    	super.fillValues(values);
    }
    
    /**
     * Adds titles, custom icon path and icon type after the base placement values.
     */
    @Override
    void fillValuesWithPlacement(ContentValues values, long container, int screen, int position) {
        super.fillValuesWithPlacement(values, container, screen, position);

        values.put("title", getDefaultTitle()!=null?getDefaultTitle():null);
        values.put("customTitle", getCustomTitle()!=null?getCustomTitle():null);

        // An empty or null path is left out of the values.
        if (customIconPath != null && customIconPath.length()>0) {
            values.put("customIconPath", customIconPath);
        }
        
        values.put("iconType", 1);
    }
	   
    /**
     * Changes the item's icon state with an IconRule instance.
     * @param rule  the rule to apply, or null
     * @param iconName  name of the icon
     */
    public final void applyIconRule(LauncherApplication app, IconRule rule, String iconName){
    	// Changes the existing state object in place when there is one, otherwise a new one, and
    	// then lets the app helper apply it to this item.
    	IconState state = iconState;
    	if(state == null){
    		state = new IconState();
    	}
    	boolean isDefaultIcon = true;
    	if(rule!=null){
    		IconState.copyFromRule(rule, state);
    		isDefaultIcon = false;
    	}
    	state.iconName = iconName;
    	// A non-null iconName always forces the default settings below. Rule values survive
    	// only when iconName is null.
    	isDefaultIcon = (iconName==null)?isDefaultIcon:true;
    	
    	if(isDefaultIcon){
    		// Default look: type 3, position 0 only when at least one theme is installed, and no
    		// label, shadow or rounded corners.
    		state.type = 3;
    		ThemeManager themeManager = ThemeManager.getInstance(app);
    		ArrayList themes = new ArrayList();
    		themeManager.loadThemes(themes);
    		if(themes.size()>0){
    			state.position = 0;
    		}
    		state.showLabel = false;
    		state.shadow = false;
    		state.roundedCorners = false;
    	}
    	app.getAppHelper().applyIconState(this, state);
    }
    
    /**
     * Returns the input unchanged when theme support is off, the bitmap is null, there is no icon
     * state, or rendering throws.
     */
    protected Bitmap transformBitmap(Context context, ItemCache cache, Bitmap bitmap){
    	Bitmap b = bitmap;
    	if(LauncherModel.SUPPORT_THEME){
    		if(b!=null){
    			if(iconState!=null){
    		    	IconRule rule = new IconRule();
    		    	IconState.copyToRule(iconState, rule);
    		    	try{
    		    		b = IconRenderer.getInstance().render(bitmap, null, rule);
    		    	}catch(Exception e){
    		    		e.printStackTrace();
    		    	}
    			}
    		}
    	}
    	return b;
    }
    /**
     * Loads the custom icon, or with theme support the themed icon rendered with its rule.
     * @return the bitmap or null if nothing loaded
     */
    protected Bitmap loadIconBitmap(LauncherApplication app, ItemCache cache){
    	Bitmap b = null;
    	// Without theme support only the custom path counts. With it, only the icon state's name
    	// counts, and the loaded bitmap goes through the renderer; if rendering throws, the
    	// unrendered bitmap is kept.
    	if(!LauncherModel.SUPPORT_THEME){
	        if (customIconPath != null && customIconPath.length()>0) {
	        	b = IconFactory.loadByPath(app, customIconPath);
	        }
    	}else{
    		if(iconState!=null && iconState.iconName!=null){
    	    	IconRule rule = new IconRule();
    	    	IconState.copyToRule(iconState, rule);
    	    	b = IconFactory.loadByName(app, iconState.iconName);
    	    	if(b!=null){
    	    		try{
    	    			b = IconRenderer.getInstance().render(b, null, rule);
    	    		}catch(Exception e){
    	    			e.printStackTrace();
    	    		}
    	    	}
    		}
    	}
    	return b;
    }
    
    @Override
    public Bitmap getIconBitmap(LauncherApplication app, ItemCache cache){
    	// Loads again on every call; this override does no cache lookup.
    	return loadIconBitmap(app, cache);
    }
    /**
     * Loads the icon by the custom icon name, or with theme support by the icon state's name.
     * @return the bitmap or null if nothing loaded
     */
    protected Bitmap loadPackageIcon(LauncherApplication app, ItemCache cache){
    	Bitmap bitmap = null;
    	// Without theme support, the custom icon is loaded from its path, as in loadIconBitmap.
    	if(!LauncherModel.SUPPORT_THEME){
	        if (customIconPath != null && customIconPath.length()>0) {
	        	bitmap = IconFactory.loadByPath(app, customIconPath);
	        }
    	}else{
    		
    	// Same source choice as loadIconBitmap, but the bitmap comes back unrendered.
    	if (iconState != null && iconState.iconName != null){
    		bitmap = IconFactory.loadByName(app, iconState.iconName);
    }
    		
     	}
    	return bitmap;
    }

	/**
	 * Try to load the package icon, with or without theme support.
	 * @return the bitmap or null if nothing loaded
	 */
	public Bitmap loadIcon(LauncherApplication app, ItemCache cache) {
		return loadPackageIcon(app, cache);
	}

    
	public String getCustomIconPath() {
		return customIconPath;
	}

    public void setCustomIconPath(String iconPath){
    	// A null path is ignored. With an id other than -1 the new path is written through
    	// ItemCache at once; otherwise only the field changes.
    	if(iconPath!=null){
	    	this.customIconPath = iconPath;
	 
	    	if(this.id!=-1){
	    		ContentValues values = new ContentValues();
	    		values.put("customIconPath", this.customIconPath);
	    		ItemCache.getInstance(null).saveItem(this, values);
	    	}
	    }
    }
    
    @Override
    public double getClickFrequency(Context ctx){
    	// -1 means not computed yet; once computed, the value is reused until the field is set
    	// back to -1.
    	if(clickFrequency==-1){
    		clickFrequency = computeClickFrequency(ctx);
    	}
    	return clickFrequency;
    }

    /**
     * Counts this intent's clicks since one month ago, or since the item was added if that is
     * later, and divides by the window length in days. For example, 15 clicks over a 30-day window
     * give 15 × 86,400,000 / 2,592,000,000 = 0.5 clicks per day.
     */
    public double computeClickFrequency(Context ctx){
    	final ContentResolver cr=ctx.getContentResolver();
    	Time t=new Time();
    	t.setToNow();
    	t.month--;
    	// Stepping the month back from January gives -1; normalize turns that into December of the
    	// year before.
    	t.normalize(false);
    	long windowStart=t.toMillis(false);
    	if(this.addedTime>windowStart)windowStart=this.addedTime;
    	long dayMillis=DateUtils.DAY_IN_MILLIS;
    	Cursor c=cr.query(UserClickUris.notifyUri, new String[]{
    			"clickTime"
    		}, 
    		"clickTime>=? and intent=?",
    		new String[] {String.valueOf(windowStart), intent.toUri(0)}, null);
    	int clickTimes=c.getCount();
    	c.close();
    	t=new Time();
    	t.setToNow();
    	long delta=t.toMillis(false)-windowStart;
    	double frequency=1.0*dayMillis;
    	frequency*=clickTimes;
    	frequency/=delta;
    	return frequency;
    }

    
    public void removeFromTaskbar(Context context){
    	// -1 takes the item off the taskbar, and the value is saved right away.
    	taskbarOrder=-1;
    	saveTaskbarOrder(context);
    }
    
    void setTaskbarOrder(Context context, long order){
    	this.taskbarOrder = order;
    	saveTaskbarOrder(context);
    }
    
    void updateTaskbarOrder(Context context, long order){
    	setTaskbarOrder(context, order);
    	// The new order is saved first, and then a ClickRecorder is started with it.
    	new ClickRecorder(this, context, order).start();
    }
    
    static final void recordClick(Context context, Intent intent, long absClickTime){
    	ContentValues cv = new ContentValues();
		ContentResolver cr = context.getContentResolver();
		
		// Intents without a component are stored with an empty package.
		String packageName=(intent.getComponent()!=null)?intent.getComponent().getPackageName():"";

		cv.put("intent", intent.toUri(0));
		cv.put("package", packageName);
		cv.put("clickTime", absClickTime);
		
		// Inserted through the non-notifying URI; a failed insert is only logged.
		if(cr.insert(UserClickUris.noNotifyUri, cv)==null){
			DebugLog.d("ItemInfo", "FAILED on Increasing user click!");
		}
	
		cleanOldClicks(context, 2592000000L); // 30 days
    }
    
    private void saveTaskbarOrder(Context context){
    	ContentValues cv = new ContentValues();
    	context.getContentResolver();
    	cv.put("taskbarOrder", taskbarOrder);
    	ItemCache.getInstance(null).saveItem(this, cv);
    }

	
	static final void cleanOldClicks(Context ctx, long period){
    	ContentResolver cr = ctx.getContentResolver();
    	Time t = new Time();
    	t.setToNow();
    	long now = t.toMillis(false);
    	// Throttled: the delete runs on the first call, and after that only once 1.2 × period has
    	// passed. With 30 days, that is at most once every 36 days.
    	if(lastCleanupTime==0 || (now-lastCleanupTime)>=period*1.2){
    		lastCleanupTime = now;
        	// Removes every row clicked before now minus the period.
        	cr.delete(UserClickUris.notifyUri, "clickTime<?", 
          			      	new String[] {String.valueOf(now-period)});
    	}
    }

    @Override
    public final void setTitle(String title, boolean update){
    	// A custom title always wins, so a new default title is kept only when no custom title is
    	// set.
    	if(hasCustomTitle()==false){ // if user specific a title, not set it again
    		super.setTitle(title, update);
    	}
    }
    
    @Override
    public String getTitle(){
    	return hasCustomTitle()?getCustomTitle():getDefaultTitle();
    }
    
    public String getDefaultTitle(){
    	return super.getTitle();
    }

    public boolean hasCustomTitle(){
		return (customTitle!=null && customTitle.length()>0);
    }
    
    public void setCustomTitle(CharSequence title, boolean save){
    	// A null or empty title keeps the current one, but save still writes whatever is current.
    	if(title!=null && title.length()>0)
    		this.customTitle = title;
    	if(save){
        	ContentValues cv = new ContentValues();
        	cv.put("customTitle", this.customTitle.toString());
        	ItemCache.getInstance(null).saveItem(this, cv);
    	}
    }
    
    public String getCustomTitle(){
    	return customTitle.toString();
    }
    
    public void setIconState(IconState state){
    	this.iconState = state;
    }
    
    public IconState getIconState(){
    	return this.iconState;
    }

    public boolean isHidden(){
    	return hidden;
    }

    public void setHidden(boolean hidden){
    	// Only a real change does anything. If the item has container items, or its folder holds
    	// it, the cache removes it and updates.
    	if(this.hidden != hidden){
    		this.hidden = hidden;
    		ArrayList items = getContainerItems();
    		ItemCache cache = ItemCache.getInstance(null);
    		FolderInfo folder = cache.findFolder(this);
    		if(items!=null || (folder!=null && folder.contains(this))){
    			cache.removeAndUpdate(this, false, true);
    		}
    	}
    }
    
	private PromoAppItem promoItem;
	
	public PromoAppItem getPromoItem(){
		return promoItem;
	}
	
	/**
	 * A promoted app: an item whose app is not installed yet, so a tap downloads it (PromoAppItem).
	 */
	@Override
	public boolean isPromoApp() {
		// An item without a component is never promo. Otherwise it is promo exactly when
		// PackageManager can't find its package, and this is checked on every call.
		if (intent == null || intent.getComponent() == null) {
			return false;
		}
		try {
			LauncherModel.application.getPackageManager().getPackageInfo(intent.getComponent().getPackageName(), 0);
			return false;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	public void initPromoItem(Context c, PromoAppListener listener){
    	// Creates the promo item at most once, and only while the package is still missing.
    	if(promoItem==null && isPromoApp()){
    		promoItem = new PromoAppItem(c, this);
    		promoItem.setListener(listener);
    	}
    }
	
	/** Its app is installed: the download ends (its files and progress go) and a tap opens the app. */
	public void dropPromoItem() {
		// promoItem must already be set by initPromoItem; its download is cancelled before the
		// reference is dropped.
		promoItem.cancelDownload();
		promoItem = null;
	}

	public Bitmap getBitmap(){
		return null;
	}
}
