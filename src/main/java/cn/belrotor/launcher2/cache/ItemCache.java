/*
 * Builds the launcher's item objects from intents and database rows and keeps every live item in
 * per-class lists, then answers queries by filtering those lists. Each query pairs a list-level
 * predicate, tested on a list's first element, with an optional item-level predicate, and reads
 * mItemsByClass under mLock. Before an item is built, its intent is tagged with a class-name
 * extra. The tag comes from component sets that loadComponentMap reads from a resource array into
 * static fields, and the same map lets a component borrow another component's theme icon. Icons
 * are resolved in a fixed order: theme icon, redirected theme icon, package-manager icon, with
 * stored database icons skipped for items in the unsaved list. Hotseat items are queued as
 * pending, a disk cache is opened once the base cache opens, and all outward notifications go
 * through a weakly held IconCallback.
 */
package cn.belrotor.launcher2.cache;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.belrotor.iconloader.IconResolver;
import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.BindCallback;
import cn.belrotor.launcher2.BubbleTextView;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.ClockItemInfo;
import cn.belrotor.launcher2.ClockShortcutInfo;
import cn.belrotor.launcher2.ComponentResolver;
import cn.belrotor.launcher2.CustomIntentHelper;
import cn.belrotor.launcher2.CustomItemInfo;
import cn.belrotor.launcher2.DockbarItemInfo;
import cn.belrotor.launcher2.RalvotoHomeFolderInfo;
import cn.belrotor.launcher2.RalvotoToolItemInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemContainerUtils;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.LauncherUrls;
import cn.belrotor.launcher2.ShortcutInfo;
import cn.belrotor.launcher2.TraversalType;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import mobi.ralvoto.launcher7pro.R;

public class ItemCache extends BaseIconCache implements IconProvider {

	/**
	 * 1*1024*1024 is 1,048,576 bytes. openDiskCache uses it both as the minimum usable space
	 * required and as the size limit passed to DiskCache.open.
	 */
	private static final int DISK_CACHE_MAX_SIZE = 1*1024*1024;
	private static final String URL_IMAGE_SCHEME = "http";
	private static final int IMAGE_BUFFER_SIZE = 2048*4;
	/**
	 * Guards mDiskCache and mDiskCachePending. openDiskCache clears the pending flag and calls
	 * notifyAll under this lock, whether or not a cache was actually created.
	 */
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCachePending = true;
	/**
	 * Resolved in the constructor but only created on disk and opened later, in openDiskCache.
	 */
	private File mCacheDir;
	private DiskCache mDiskCache;
	/**
	 * Created lazily by getInstance.
	 */
	private static ItemCache sInstance;
	
	private final int FLAG_NO_ICON = 0x00000;
	
	private final int mFlags = 0x00000;
	
	/**
	 * Cache key of the fallback bitmap. getIcon returns this bitmap when any other key has no
	 * entry.
	 */
	private String mDefaultIconKey = AppItemInfo.class.getName();
	/**
	 * Held weakly so the cache does not keep the callback alive. Every use fetches it with get()
	 * and checks for null.
	 */
	private WeakReference<IconCallback> mCallbackRef = null;
	/**
	 * Filled by loadComponentMap with the resource keys whose mapped value is the default calendar
	 * component. isCalendarComponent reads it.
	 */
	private static HashSet calendarComponents = new HashSet();
	/**
	 * Filled by loadComponentMap with the resource keys whose mapped value is the default clock
	 * component. isClockComponent checks membership here first.
	 */
	private static HashSet clockComponents = new HashSet();
	/**
	 * Maps a key component to the component whose theme icon it borrows. loadComponentIcon reads
	 * it, and loadComponentMap fills it only while it is empty.
	 */
	private static HashMap componentMap = new HashMap();
	/**
	 * The clock components isClockComponent accepts. It gets installed package keys from
	 * loadComponentMap, plus the first clock checked while it is empty.
	 */
	private static ArrayList ralvotoComponents = new ArrayList();

	private final String THUMBNAIL_CACHE_NAME = "ralvoto_thumbs";
	
	/**
	 * Guards mItemsByClass and every traversal of it, so queries see each class list in a
	 * consistent state.
	 */
	private final Object mLock = new Object();
	/**
	 * Maps a concrete item class name to the list of live items of exactly that class. Because
	 * each list holds a single class, queries classify a whole list by testing only its element 0.
	 */
	private final HashMap mItemsByClass = new HashMap();
	/**
	 * Set to true here, so initClassCodes runs in the constructor and both creation entry points
	 * take the type-code path in createItem rather than the reflective one.
	 */
	private boolean mUseContentValues = true;
	/**
	 * Class name to integer code. createItem switches on it, and a class absent from this map
	 * yields no item.
	 */
	private HashMap mClassTypeCode = new HashMap();
	/**
	 * When true, newly loaded saved atoms join mUnsavedItems. getCachedIcon then skips their
	 * stored icons. The value is persisted under "ignoreDBIcon".
	 */
	private boolean mFilterDBIcon = false;
	/**
	 * Items whose database icon must not be reused; getCachedIcon returns null for them. Writers
	 * lock on the list itself, not mLock.
	 */
	private final ArrayList mUnsavedItems = new ArrayList();
	/**
	 * Hotseat atoms queued by loadItem. setFolderMode refuses to turn folder mode on while this is
	 * empty.
	 */
	private ArrayList mPendingItems = new ArrayList();
	private boolean mFolderMode = false;
	private IconResolver mIconResolver;
	private PackageManager mPackageManager;
	
	private ItemCache(LauncherApplication app) {
		super(app);
		mIconResolver = app.getIconCache();
		mPackageManager = app.getPackageManager();
		// loadComponentMap does nothing while componentMap is non-empty, so the static sets are
		// cleared first to force a reload for this instance.
		componentMap.clear();
        calendarComponents.clear();
        clockComponents.clear();
        ralvotoComponents.clear();
		loadComponentMap(app);
		isNetworkConnected(app);
        // Only the directory is chosen here; openDiskCache creates and opens it after
        // onCacheOpened.
        mCacheDir = CacheUtils.getDiskCacheDir(app, URL_IMAGE_SCHEME);
        
        // The thumbnail image cache may take 15% of the memory-cache budget. It becomes the
        // backing cache, which then gets this object as its icon provider.
        ImageCache thumbcache = new ImageCache(app, THUMBNAIL_CACHE_NAME);
        float cacheMemoryFraction = 0.15f;
        thumbcache.setMemoryCacheFraction(cacheMemoryFraction);
        initImageCache(thumbcache);
        CacheUtils cacheUtils = getCache();
        if (cacheUtils != null) {
            cacheUtils.setIconProvider(this);
        }
        // The substitute drawable becomes the default icon under mDefaultIconKey. This entry must
        // exist before getIcon can fall back to it.
        Bitmap tmpIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon_apphub_substitute);
        addBitmapToCache(mDefaultIconKey, app.loadIconFromBitmap(tmpIcon, 1, FLAG_NO_ICON, null));
        tmpIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.icon_apphub_substitute);
        app.loadIconFromBitmap(tmpIcon, 1, FLAG_NO_ICON, null);
        // The bitmap from loadIconByIndex(3) sets the global folder icon size and is cached under
        // the FolderInfo class name, the same key cacheFolderIcon later replaces.
        tmpIcon = app.loadIconByIndex(3, null);
        FolderInfo.setIconSize(tmpIcon.getWidth(), tmpIcon.getHeight());
        addBitmapToCache(FolderInfo.class.getName(), tmpIcon);
        // Class codes must be registered before any createItem call; otherwise every lookup
        // returns null and no item is built.
        if (mUseContentValues) {
			initClassCodes();
		}
	}
	
	/**
	 * Passing true forces filtering on and persists it. Passing false does not turn it off; it
	 * only reloads the persisted value, which defaults to false.
	 */
	public void refreshIgnoreDbIcon(boolean set) {
		if (set) {
			setIgnoreDbIcon(true);
		} else {
			SharedPreferences sharedPrefs = mApplication.getSharedPreferences(
		            "ignoreDBIconSetting",
		            Context.MODE_PRIVATE);
			mFilterDBIcon = sharedPrefs.getBoolean("ignoreDBIcon", false);
		}
	}
	
	/**
	 * Updates the field and writes the preference synchronously with commit(), so the next
	 * refreshIgnoreDbIcon(false) reads the same value.
	 */
	public final void setIgnoreDbIcon(boolean ignore) {
		mFilterDBIcon = ignore;
		SharedPreferences sharedPrefs = mApplication.getSharedPreferences(
                "ignoreDBIconSetting",
                Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean("ignoreDBIcon", mFilterDBIcon).commit();
	}
	
	/**
	 * Skips null items, unsaved ids (-1), items already listed, and shortcuts carrying a custom
	 * icon. The duplicate check runs before the lock is taken.
	 */
	private void addUnsaved(ItemInfo item) {
		if (item != null && item.getId() != -1 && !mUnsavedItems.contains(item)
				&& !(item instanceof ShortcutInfo && ((ShortcutInfo) item).getCustomIcon() != null)) {
			synchronized (mUnsavedItems) {
				mUnsavedItems.add(item);
			}
		}
	}
	
	/**
	 * Removing the last unsaved item while filtering is on switches filtering off and persists
	 * that. For example, a list of one item becomes empty, so setIgnoreDbIcon(false) runs.
	 */
	public final void removeUnsaved(AtomItemInfo item) {
		if (mUnsavedItems.contains(item)) {
			synchronized (mUnsavedItems) {
				mUnsavedItems.remove(item);
				if (mFilterDBIcon && mUnsavedItems.size() <= 0) {
					setIgnoreDbIcon(false);
				}
			}
		}
	}
	
	/**
	 * Only acts while filtering is on and the list is non-empty. It iterates a clone so the live
	 * list can change during the loop, and loads icons only for uncached atoms that shouldRemove
	 * approves.
	 */
	public void cleanupUnsaved() {
		if (mFilterDBIcon && mUnsavedItems.size() > 0) {
			for (ItemInfo i : (ArrayList<ItemInfo>) mUnsavedItems.clone()) {
				if (!isCached(i) && i instanceof AtomItemInfo) {
					if (shouldRemove((AtomItemInfo) i)) {
						getIconDrawable(i, false); 
					}
				}
			}
		}
	}
	
	/**
	 * True only for a ShortcutInfo whose container is -100 and whose screen ItemContainerUtils
	 * reports as a workspace screen.
	 */
	static boolean isDesktopShortcut(ItemInfo item) {
		return item instanceof ShortcutInfo && item.getContainer() == -100 
				&& ItemContainerUtils.isWorkspaceScreen(item.getScreen());
	}
	
	/**
	 * Decides whether an unsaved atom's icon is regenerated by cleanupUnsaved.
	 */
	private boolean shouldRemove(AtomItemInfo item) {
		boolean remove = true;
		long container = item.getContainer();
		// Items inside a folder (non-negative container) or on the hotseat (-200) are always
		// regenerated.
		if (container >= 0 || container == -200 || isHotseatItem(item)) {
			remove = true;
		} else {
			int screen = item.getScreen();
			// Screens past Launcher.sMaxScreen are regenerated. Otherwise, only desktop shortcuts
			// outside a launcher widget screen are. For example, a desktop app item on screen 1
			// yields false.
			if (screen > Launcher.sMaxScreen) {
				remove = true;
			} else {
				if (!isDesktopShortcut(item) || Launcher.isLauncherWidgetScreen(screen)) {
					remove = false;
				} else {
					remove = true;
				}
			}
		}
		return remove;
	}
	
	/**
	 * These codes must match the case labels in createItem. For example, ClockItemInfo maps to
	 * 201, so case 201 builds it.
	 */
	private void initClassCodes() {
		mClassTypeCode.put(AppItemInfo.class.getName(), 1);
		mClassTypeCode.put(CalendarItemInfo.class.getName(), 2);
		mClassTypeCode.put(ClockItemInfo.class.getName(), 201);
		mClassTypeCode.put(RalvotoToolItemInfo.class.getName(), 3);
		mClassTypeCode.put(ShortcutInfo.class.getName(), 5);
		mClassTypeCode.put(CustomItemInfo.class.getName(), 6);
		mClassTypeCode.put(CalendarShortcutInfo.class.getName(), 7);
		mClassTypeCode.put(ClockShortcutInfo.class.getName(), 202);
		mClassTypeCode.put(DockbarItemInfo.class.getName(), 8);
		mClassTypeCode.put(FolderInfo.class.getName(), 11);
		mClassTypeCode.put(RalvotoHomeFolderInfo.class.getName(), 12);
		mClassTypeCode.put(LauncherAppWidgetInfo.class.getName(), 15);
	}
	
	/**
	 * Only rewrites intents when sdk is below 18 and type is non-negative; otherwise the argument
	 * comes back untouched, even if null. The result's "mobi.ralvoto.launcher.shortcut" extra
	 * names the item class that createItem will build.
	 */
	public static Intent resolveShortcutIntent(Context context, Intent intent, int type, int sdk) {
		if (sdk < 18 && type >=0) {
			if (intent == null) {
				intent = new Intent();
			}
			// Being static, this can run before any instance exists, so the component sets are
			// loaded here if still empty.
			if (componentMap.size() <= 0) {
				loadComponentMap(context);
			}
			String shortcutClass = null;
			switch (type) {
			// Type 0 picks the calendar class, then the clock class, then AppItemInfo, based on
			// the intent's component.
			case 0:
				if (isCalendarComponent(intent.getComponent())) {
					shortcutClass = CalendarItemInfo.class.getName();
				} else {
					if (isClockComponent(intent.getComponent())) {
						shortcutClass = ClockItemInfo.class.getName();
					} else {
						shortcutClass = AppItemInfo.class.getName();
					}
				}
				break;
			case 1:
				// Type 1 tries ComponentResolver first, then CustomIntentHelper. Only when both
				// return null does it fall to the shortcut classes.
				ComponentResolver.init(context);
				shortcutClass = ComponentResolver.getItemClassName(intent);
				if (shortcutClass == null) {
					shortcutClass = CustomIntentHelper.getItemClassName(intent);
					if (shortcutClass == null) {
						if (isCalendarComponent(intent.getComponent())) {
							shortcutClass = CalendarShortcutInfo.class.getName();
						} else {
							if (isClockComponent(intent.getComponent())) {
								shortcutClass = ClockShortcutInfo.class.getName();
							} else {
								shortcutClass = ShortcutInfo.class.getName();
							}
						}
						// Plain shortcuts get the custom-icon flag and, if absent, an
						// "el_intent_key" set to the current time in milliseconds as a string.
						intent.putExtra("mobi.ralvoto.launcher.customicon", true);
						if (!intent.hasExtra("el_intent_key")) {
							intent.putExtra("el_intent_key", 
									String.valueOf(System.currentTimeMillis()));
						}
					}
				}
				break;
			// Type 2 tags a FolderInfo only when the action is null. The manager action tags a
			// home folder, and any other action leaves the intent untagged.
			case 2:
				String action = intent.getAction();
				if (action != null) {
					if (LauncherUrls.managerAction.equals(action)) {
						shortcutClass = RalvotoHomeFolderInfo.class.getName();
					}
				} else {
					shortcutClass = FolderInfo.class.getName();
				}
				break;
			// Type 4 tags a widget. Any other type, such as 3, leaves shortcutClass null and adds
			// no extra.
			case 4:
				shortcutClass = LauncherAppWidgetInfo.class.getName();
				break;
			}
			if (shortcutClass != null) {
				intent.putExtra("mobi.ralvoto.launcher.shortcut", shortcutClass);
			}
		}
		return intent;
	}
	
	/**
	 * A home-folder intent carries no class extra. A regular folder intent is tagged with
	 * FolderInfo so createItem builds a FolderInfo from it.
	 */
	public Intent newFolderIntent(boolean homeFolder) {
		Intent intent = new Intent();
		if (!homeFolder) {
			intent.putExtra("mobi.ralvoto.launcher.shortcut", 
					FolderInfo.class.getName());
		}
		return intent;
	}
	
	/**
	 * A non-negative container is read as a folder id and matched linearly against every
	 * FolderInfo. A negative container, or no match, returns null.
	 */
	public FolderInfo findFolder(AtomItemInfo item) {
		FolderInfo folder = null;
		long container = item.getContainer();
		if (container >= 0) {
			for (ItemInfo i : (ArrayList<ItemInfo>) getFolderItems()) {
				if (i.getId() == container) {
					folder = (FolderInfo) i;
					break;
				}
			}
		}
		return folder;
	}
	
	public final ArrayList getAllItems() {
		return collectItems(new AllItemsListFilter(this), null);
	}
	
	/**
	 * Returns a new list filled under mLock. A list is considered only if it is non-empty and
	 * firstCondition, given its first element, accepts it; a null firstCondition accepts every
	 * list. Within an accepted list, a null itemCondition copies every item. Otherwise only
	 * matching items are copied. For example, with two accepted lists of 3 and 2 items and no
	 * itemCondition, 5 items come back.
	 */
	private ArrayList collectItems(TraversalPredicate firstCondition, ItemPredicate itemCondition) {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0) {
					if (firstCondition == null || firstCondition.matches((ItemInfo) list.get(0))) {
						if (itemCondition == null) {
							items.addAll(list);
						} else {
							for (ItemInfo i : (ArrayList<ItemInfo>) list) {
								if (itemCondition.matches(i)) {
									items.add(i);
								}
							}
						}
					}
				}
			}
		}
		return items;
	}
	
	final boolean isHotseatItem(ItemInfo item) {
		return item.getContainer() == -200;
	}
	
	/**
	 * A null or unlisted traversal type leaves both predicates null, so collectItems returns every
	 * registered item.
	 */
	public ArrayList getTraversalItems(TraversalType traversalType, ItemInfo item) {
		TraversalPredicate firstCondition = null;
		ItemPredicate itemCondition = null;
		if (TraversalType.TRAVERSAL_ALL_SYSTEM.equals(traversalType)) {
			firstCondition = new TraversalSystemListFilter(this);
			itemCondition = new TraversalSystemItemFilter(this);
		} else if (TraversalType.TRAVERSAL_ALL_NON_SYSTEM.equals(traversalType)) {
			firstCondition = new TraversalNonSystemListFilter(this);
			itemCondition = new TraversalNonSystemItemFilter(this);
		} else if (TraversalType.TRAVERSAL_ALL_SHORTCUT.equals(traversalType)) {
			firstCondition = new TraversalShortcutListFilter(this);
			itemCondition = new TraversalShortcutItemFilter(this);
		} else if (TraversalType.TRAVERSAL_ALL_APP.equals(traversalType)) {
			firstCondition = new TraversalAppListFilter(this);
			itemCondition = new TraversalAppItemFilter(this);
		} else if (TraversalType.TRAVERSAL_ALL.equals(traversalType)) {
			firstCondition = new TraversalAllListFilter(this);
			itemCondition = new TraversalAllItemFilter(this);
		} else if (TraversalType.TRAVERSAL_ASSIGNED_PAGE.equals(traversalType)) {
			firstCondition = new TraversalPageListFilter(this);
			itemCondition = new TraversalPageItemFilter(this, item);
		}
		return collectItems(firstCondition, itemCondition);
	}
	
	/**
	 * Returns null when traversalType is null. The same happens for an unlisted type, because
	 * items is left unassigned in that case.
	 */
	public ArrayList getTraversalItemsFiltered(TraversalType traversalType,
			AtomItemInfo item, boolean filterSystemItems, boolean dropTarget) {
		TraversalPredicate firstCondition = null;
		ItemPredicate itemCondition = null;
		ArrayList items = null;
		if (traversalType != null) {
			if (TraversalType.TRAVERSAL_ALL_SYSTEM.equals(traversalType)) {
				firstCondition = new FilteredSystemListFilter(this);
				itemCondition = new FilteredSystemItemFilter(this, filterSystemItems);
			} else if (TraversalType.TRAVERSAL_ALL_NON_SYSTEM.equals(traversalType)) {
				firstCondition = new FilteredNonSystemListFilter(this);
				itemCondition = new FilteredNonSystemItemFilter(this, filterSystemItems);
			} else if (TraversalType.TRAVERSAL_ALL_SHORTCUT.equals(traversalType)) {
				firstCondition = new FilteredShortcutListFilter(this);
				itemCondition = new FilteredShortcutItemFilter(this, filterSystemItems);
			} else if (TraversalType.TRAVERSAL_ALL_APP.equals(traversalType)) {
				firstCondition = new FilteredAppListFilter(this);
				itemCondition = new FilteredAppItemFilter(this, filterSystemItems);
			} else if (TraversalType.TRAVERSAL_ALL.equals(traversalType)) {
				firstCondition = new FilteredAllListFilter(this);
				itemCondition = new FilteredAllItemFilter(this, filterSystemItems);
			} else if (TraversalType.TRAVERSAL_ASSIGNED_PAGE.equals(traversalType)) {
				firstCondition = new FilteredPageListFilter(this, dropTarget);
				itemCondition = new FilteredPageItemFilter(this, filterSystemItems, dropTarget, item);
				// Assigned-page traversal outside a drop target replaces each matching folder with
				// its contents. A page with one app and a folder of three items therefore yields
				// four items.
				if (!dropTarget) {
					items = new ArrayList();
					synchronized (mLock) {
						for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
							if (list != null && list.size() > 0) {
								if (firstCondition == null || firstCondition.matches((ItemInfo) list.get(0))) {
									for (ItemInfo i : (ArrayList<ItemInfo>) list) {
										if (itemCondition.matches(i)) {
											if (i instanceof FolderInfo) {
												items.addAll(((FolderInfo) i).getContents());
											} else {
												items.add(i);
											}
										}
									}
								}
							}
						}
					}
					return items;
				}
			}
			items = collectItems(firstCondition, itemCondition);
		}
		return items;
	}
	
	/**
	 * The break leaves only the inner scan; the outer loop still visits the remaining atom lists.
	 * A null result means no atom has that id.
	 */
	public final AtomItemInfo findAtomById(long id) {
		AtomItemInfo item = null;
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof AtomItemInfo) {
					for (ItemInfo i : (ArrayList<ItemInfo>) list) {
						if (i.getId() == id) {
							item = (AtomItemInfo) i;
							break;
						}
					}
				}
			}
		}
		return item;
	}
	
	public final ArrayList getVisibleItems() {
		return collectItems(new VisibleListFilter(this), new VisibleItemFilter(this));
	}
	
	public final ArrayList getPageItems() {
		return collectItems(new PageItemsListFilter(this), null);
	}
	
	public final ArrayList getAppShortcuts() {
		return collectItems(new AppShortcutListFilter(this), new AppShortcutItemFilter(this));
	}
	
	public final ArrayList getNonSystemItems() {
		return collectItems(new NonSystemListFilter(this), new NonSystemItemFilter(this));
	}
	
	public final ArrayList getSystemItems() {
		return collectItems(new SystemListFilter(this), new SystemItemFilter(this));
	}
	
	public final ArrayList getAssignedItems() {
		return collectItems(new AssignedListFilter(this), new AssignedItemFilter(this));
	}
	
	/**
	 * Includes every list whose first element is a DockbarItemInfo. The same first-element test is
	 * used by the shortcut, app, atom and folder queries below.
	 */
	public final ArrayList getDockbarItems() {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof DockbarItemInfo) {
					items.addAll(list);
				}
			}
		}
		return items;
	}
	
	public final ArrayList getShortcutItems() {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof ShortcutInfo) {
					items.addAll(list);
				}
			}
		}
		return items;
	}
	
	/**
	 * The labeled break stops both loops at the first app whose intent BitmapScaler.intentsEqual
	 * reports equal. A null target returns null.
	 */
	public AppItemInfo findAppItem(Intent target) {
		AppItemInfo app = null;
		if (target != null) {
			synchronized (mLock) {
				hasFound: for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
					if (list != null && list.size() > 0 && list.get(0) instanceof AppItemInfo) {
						for (ItemInfo i : (ArrayList<ItemInfo>) list) {
							if (BitmapScaler.intentsEqual(target, i.getIntent())) {
								app = (AppItemInfo) i;
								break hasFound;
							}
						}
					}
				}
			}
		}
		return app;
	}
	
	public final ArrayList getAppItems() {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof AppItemInfo) {
					items.addAll(list);
				}
			}
		}
		return items;
	}

	public final ArrayList getAtomItems() {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof AtomItemInfo) {
					items.addAll(list);
				}
			}
		}
		return items;
	}
	
	public final ArrayList getCustomItems() {
		return collectItems(new CustomListFilter(this), null);
	}
	
	public final ArrayList getFolderItems() {
		ArrayList items = new ArrayList();
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				if (list != null && list.size() > 0 && list.get(0) instanceof FolderInfo) {
					items.addAll(list);
				}
			}
		}
		return items;
	}
	
	/**
	 * Searches only the list keyed by the exact AppItemInfo class name. A match has its bitmap
	 * evicted but stays registered in the cache.
	 */
	public void removeAppByIntent(Intent intent) {
		if (intent != null) {
			ItemInfo app = null;
			synchronized (mLock) {
				ArrayList apps = (ArrayList) mItemsByClass.get(AppItemInfo.class.getName());
				if (apps != null) {
					for (Iterator it=apps.iterator();it.hasNext();) {
						ItemInfo item = (ItemInfo) it.next();
						if (BitmapScaler.intentsEqual(item.getIntent(), intent)) {
							app = item;
							break;
						}
					}
				}
			}
			if (app != null) {
				evictBitmap(app);
			}
		}
	}
	
	/**
	 * Order: leave the unsaved list, cancel any load, release folder contents, unregister from the
	 * class list, drop from pending, evict the bitmap. The callback is told last, and only for
	 * items with a saved id.
	 */
	public void removeItem(ItemInfo item) {

		if (item != null) {
			// Only saved atoms can be in mUnsavedItems, because addUnsaved rejects id -1.
			if (item.getId() != -1 && item instanceof AtomItemInfo) {
				removeUnsaved((AtomItemInfo) item);
			}
			cancelLoad(item);
			if (item instanceof FolderInfo) {
				((FolderInfo) item).release();
			}
			synchronized (mLock) {
				String key = item.getClass().getName();
				ArrayList list = (ArrayList) mItemsByClass.get(key);
				if (list != null) {
					list.remove(item);
				}
			}
			// The contains check assumes only AtomItemInfo instances are ever pending, since
			// addPending accepts nothing else.
			if (mPendingItems.contains(item)) {
				removePending((AtomItemInfo) item);
			}
			evictBitmap(item);
			if (item.getId() != -1) {
				IconCallback cb = getCallback();
				if (cb != null) {
					cb.onItemRemoved(mApplication, item);
				}
			}
		}
	}
	
	/**
	 * Each list is emptied before the map is cleared. Pending items and the memory cache are then
	 * dropped, with folder mode reset by clearPending.
	 */
	public void clearAll() {
		synchronized (mLock) {
			for (ArrayList list : (Collection<ArrayList>) mItemsByClass.values()) {
				list.clear();
			}
			mItemsByClass.clear();
		}
		clearPending();
		clearMemoryCache();
	}
	
	public ArrayList getLooseItems() {
		return collectItems(new LooseListFilter(this), null);
	}
	
	/**
	 * Runs only if the icon resolver has a calendar icon. Every item the calendar filter selects
	 * has its bitmap evicted and reloaded.
	 */
	public void updateCalendarItems() {
		IconResolver iconResolver = mApplication.getIconCache();
        if (iconResolver.hasCalendarIcon()) {
        	ArrayList calendarItems = collectItems(new CalendarListFilter(this), null);
        	if (calendarItems != null) {
                Iterator it = calendarItems.iterator();
                while (it.hasNext()) {
                	removeAndUpdate((ItemInfo) it.next(), false, true);
                }
        	}
        }
	}
	
	/**
	 * Clock items whose isUpdating() is true are skipped so an update in progress is not
	 * restarted. Items that are not ClockItemInfo are skipped too.
	 */
	public void updateClockItems() {
		IconResolver iconResolver = mApplication.getIconCache();
        if (iconResolver.hasClockIcon()) {
        	ArrayList clockItems = collectItems(new ClockListFilter(this), null);
        	if (clockItems != null) {
                Iterator ite = clockItems.iterator();
                while (ite.hasNext()) {
                	ItemInfo item = (ItemInfo) ite.next();
                	if (item instanceof ClockItemInfo && !((ClockItemInfo)item).isUpdating()) {
                		removeAndUpdate(item, false, true);
                	}
                }
        	}
        }
	}
	
	/**
	 * Null components never match; otherwise membership in calendarComponents decides.
	 */
	public static boolean isCalendarComponent(ComponentName component) {
        return component == null ? false : calendarComponents.contains(component);
    }
    
    /**
     * The first clock component checked while ralvotoComponents is empty is adopted into it. From
     * then on only components in that list match. For example, with an empty list, clock A returns
     * true and is added; clock B then returns false.
     */
    public static boolean isClockComponent(ComponentName component) {
        boolean found = false;
        if (component != null && clockComponents.contains(component)) {
            if (ralvotoComponents.contains(component)) {
                found = true;
            } else if (ralvotoComponents.size() == 0) {
                found = true;
                ralvotoComponents.add(component);
            }
        }
        return found;
    }
    
	/**
	 * No-op while componentMap has entries. The resource array is read as flat pairs, with even
	 * index i the key and i+1 the value. For example, [k0, v0, k1, v1] gives two pairs.
	 */
	private static void loadComponentMap(Context context) {
		if (componentMap.size() <= 0) {
			ArrayList components = ComponentResolver.getComponents(context);
			TypedArray array = context.getResources().obtainTypedArray(R.array.default_icon_map);
			boolean needreleasearray = true;
			int arraySize = array.length();
			// The defaults obtained from IconResolver decide which keys join the calendar and
			// clock sets.
			ComponentName defaultCalendarCN = IconResolver.getDefaultComponent(2);
			ComponentName defaultClockCN = IconResolver.getDefaultComponent(5);
			for (int i = 0; i < arraySize; i += 2) {
			    String key = array.getString(i);
			    String value = array.getString(i + 1);
			    // Both strings are parsed with unflattenFromString. A value that cannot be parsed
			    // is null, and valueCN.equals then throws.
			    ComponentName keyCN = ComponentName.unflattenFromString(key);
			    ComponentName valueCN = ComponentName.unflattenFromString(value);
			    if (valueCN.equals(defaultCalendarCN)) {
			        calendarComponents.add(keyCN);
			    }
			    if (valueCN.equals(defaultClockCN)) {
			        clockComponents.add(keyCN);
                    // Ralvoto clock keys count only when their package is installed. A missing
                    // package just skips the add.
                    if (key.contains("org.ralvoto")) {
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(keyCN.getPackageName(), PackageManager.GET_META_DATA);
                            if (packageInfo != null) {
                                ralvotoComponents.add(keyCN);
                            }
                        } catch (PackageManager.NameNotFoundException nne) {
                        }
                    }
			    }
				// A key is redirected to its value component only when that value is not among the
				// resolver's components. Keys containing "org.ralvoto" are always mapped.
				if (!containsComponent(context, components, valueCN)
						|| key.contains("org.ralvoto")) {
					componentMap.put(keyCN, valueCN);
				}
			}
			// The TypedArray is recycled after the loop, since obtainTypedArray requires a release
			// once reading is done.
			if (needreleasearray) {
				array.recycle();
			}
		}
	}
	
	/**
	 * Compares by ComponentName.equals. A null or empty list returns false, which in
	 * loadComponentMap makes the key get mapped.
	 */
	private static boolean containsComponent(Context context, ArrayList components, ComponentName component) {
		if (components != null && components.size() > 0) {
			Iterator it = components.iterator();
			while (it.hasNext()) {
				if (component.equals(it.next())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The first call builds the instance from its argument; later calls return it and ignore the
	 * argument. There is no synchronization around the check.
	 */
	public static ItemCache getInstance(LauncherApplication app) {
		if (sInstance == null) {
			sInstance = new ItemCache(app);
		}
		return sInstance;
	}

	/**
	 * Only items created afterward get this callback attached, through createItem or
	 * createItemReflective.
	 */
	public void setCallback(IconCallback cb) {
		mCallbackRef = new WeakReference(cb);
	}
	
	/**
	 * A null key returns null. A miss on any other key falls back to the default icon, and the
	 * bitmap is wrapped as a BindCallback only if one was found.
	 */
	@Override
	public BindCallback getIcon(String key) {
		Bitmap icon = null;
		if (key != null) {
			icon = (Bitmap) mIconBitmaps.get(key);
			if (icon == null && !key.equals(mDefaultIconKey)) {
				icon = (Bitmap) mIconBitmaps.get(mDefaultIconKey);
			}
		}
		return icon == null ? null : wrapBitmap(icon);
	}
	
	/**
	 * Class-object version of the tag resolution, used by createItemReflective. It also rewrites
	 * the intent's class extra whenever it normalizes the value.
	 */
	private Class resolveItemClass(Intent intent) {
		Class clazz = null;
		if (intent != null) {
			String clazzName = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
			// For a calendar component, an explicit calendar class is kept. A ShortcutInfo tag
			// becomes CalendarShortcutInfo, any other tag becomes CalendarItemInfo, and the choice
			// is written back.
			if (isCalendarComponent(intent.getComponent())) {
	            if (CalendarShortcutInfo.class.getName().equals(clazzName)) {
	                clazz = CalendarShortcutInfo.class;
	            } else if (CalendarItemInfo.class.getName().equals(clazzName)) {
	                clazz = CalendarItemInfo.class;
	            } else {
	                if (ShortcutInfo.class.getName().equals(clazzName)) {
	                    clazz = CalendarShortcutInfo.class;
	                } else {
	                    clazz = CalendarItemInfo.class;
	                }
	                intent.putExtra("mobi.ralvoto.launcher.shortcut", 
	                		clazz.getName());
	            }
	        } else {
	            // Same mapping for clock components. isClockComponent may also adopt the component
	            // into ralvotoComponents as a side effect.
	            if (isClockComponent(intent.getComponent())) {
	                if (ClockShortcutInfo.class.getName().equals(clazzName)) {
	                    clazz = ClockShortcutInfo.class;
	                } else if (ClockItemInfo.class.getName().equals(clazzName)) {
	                    clazz = ClockItemInfo.class;
	                } else {
	                    if (ShortcutInfo.class.getName().equals(clazzName)) {
	                        clazz = ClockShortcutInfo.class;
	                    } else {
	                        clazz = ClockItemInfo.class;
	                    }
	                    intent.putExtra("mobi.ralvoto.launcher.shortcut", 
	                    		clazz.getName());
	                }
	            } else {
	                // Any other tag is loaded by name. An unknown name prints the
	                // ClassNotFoundException and leaves clazz null, which falls through to
	                // AppItemInfo.
	                if (clazzName != null) {
	                    try {
	                        clazz = Class.forName(clazzName);
	                    } catch (ClassNotFoundException e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }
			if (clazz == null) {
				clazz = AppItemInfo.class;
				intent.putExtra("mobi.ralvoto.launcher.shortcut", 
						AppItemInfo.class.getName());
			}
		}

		return clazz;
	}
	
	/**
	 * String version used by createItem. Unlike resolveItemClass, it writes the extra back only
	 * when falling back to AppItemInfo.
	 */
	private String resolveItemClassName(Intent intent) {
		String clazzName = null;
		if (intent != null) {
			String extraName = intent.getStringExtra("mobi.ralvoto.launcher.shortcut");
			clazzName = extraName;
			// Calendar trace: a ShortcutInfo extra keeps CalendarShortcutInfo, a null or other
			// extra becomes CalendarItemInfo, and an extra already naming a calendar class is kept
			// as is.
			if (isCalendarComponent(intent.getComponent())) {
				clazzName = CalendarShortcutInfo.class.getName();
				String calendarName = CalendarItemInfo.class.getName();
	            if (!clazzName.equals(extraName) 
	            		&& !calendarName.equals(extraName)) {
	                if (!ShortcutInfo.class.getName().equals(extraName)) {
	                    clazzName = calendarName;
	                }
	            } else {
	            	clazzName = extraName;
	            }
			}
			// The clock check runs after the calendar branch, so a component in both sets ends on
			// a clock class. Like the calendar branch, it maps ShortcutInfo to ClockShortcutInfo
			// and anything else to ClockItemInfo.
			if (isClockComponent(intent.getComponent())) {
	            String clockShortcutName = ClockShortcutInfo.class.getName();
	            String clockItemName = ClockItemInfo.class.getName();
	            
	            if (!clockShortcutName.equals(clazzName) && !clockItemName.equals(clazzName)) {
	                if (ShortcutInfo.class.getName().equals(clazzName)) {
	                	clazzName = clockShortcutName;
	                } else {
	                	clazzName = clockItemName;
	                }
	            }
			}
			// A null or empty tag means AppItemInfo, and that name is written into the intent so
			// later resolutions agree.
			if (clazzName == null || clazzName.length() == 0) {
				clazzName = AppItemInfo.class.getName();
				intent.putExtra("mobi.ralvoto.launcher.shortcut", 
						clazzName);
			}
		}
		return clazzName;
	}
	
	/**
	 * True only for a CustomItemInfo whose "type" extra equals CUSTOM_TYPE while one such item is
	 * already registered. Both creation paths use it to reject a second such item.
	 */
	private boolean isCustomItemOfType(String clazzName, Intent intent) {
		boolean exists = false;
		if (CustomItemInfo.class.getName().equals(clazzName)) {
			String type = intent.getStringExtra("type");
			if (CustomIntentHelper.CUSTOM_TYPE.equals(type)) {
				exists = hasCustomItemType();
			}
		}
		return exists;
	}
	
	/**
	 * Scans the CustomItemInfo list under mLock for any item whose intent's "type" extra is
	 * CUSTOM_TYPE.
	 */
	private boolean hasCustomItemType() {
		boolean exists = false;
		synchronized (mLock) {
			ArrayList items = (ArrayList) mItemsByClass.get(CustomItemInfo.class.getName());
			if (items != null && items.size() > 0) {
				for (ItemInfo i : (ArrayList<ItemInfo>)items) {
					if (CustomIntentHelper.CUSTOM_TYPE.equals(i.getIntent().getStringExtra("type"))) {
						exists = true;
						break;
					}
				}
			}
		}
		return exists;
	}
	
	/**
	 * Returns null when the class name has no type code or when a duplicate custom item would be
	 * created. On success the new item is registered under its own class name.
	 */
	private ItemInfo createItem(Intent intent, ContentValues cv) {
		String clazzName = resolveItemClassName(intent);
		if (clazzName == null) {
			return null;
		}
		Integer type = (Integer) mClassTypeCode.get(clazzName);
		if (type == null) {
			return null;
		}
		
		if (isCustomItemOfType(clazzName, intent)) {
			return null;
		}
		
		ItemInfo item = null;
		switch (type) {
		case 1:
			if (cv != null) {
				item = new AppItemInfo(cv);
			} else {
				item = new AppItemInfo(intent);
			}
			break;
		case 2:
			if (cv != null) {
				item = new CalendarItemInfo(cv);
			} else {
				item = new CalendarItemInfo(intent);
			}
			break;
		case 3:
			if (cv != null) {
				item = new RalvotoToolItemInfo(cv);
			} else {
				item = new RalvotoToolItemInfo(intent);
			}
			break;
		case 5:
            // The "el_intent_key" extra is added before the presenter check, so a presenter-start
            // intent is tagged even though no item is built for it.
            if (!intent.hasExtra("el_intent_key")) {
                intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
            }
            if (intent.getAction() != null && intent.getAction().equals(LauncherUrls.presenterStartAction)) {
            	break;
            }
			if (cv != null) {
				item = new ShortcutInfo(cv);
			} else {
				item = new ShortcutInfo(intent);
			}
			break;
		case 6:
			if (cv != null) {
				item = new CustomItemInfo(cv);
			} else {
				item = new CustomItemInfo(intent);
			}
			break;
		case 7:
			if (cv != null) {
				item = new CalendarShortcutInfo(cv);
			} else {
				item = new CalendarShortcutInfo(intent);
			}
			break;
		case 201:
			if (cv != null) {
				item = new ClockItemInfo(cv);
			} else {
				item = new ClockItemInfo(intent);
			}
			break;
		case 202:
			if (cv != null) {
				item = new ClockShortcutInfo(cv);
			} else {
				item = new ClockShortcutInfo(intent);
			}
			break;
		case 8:
			if (cv != null) {
				item = new DockbarItemInfo(cv);
			} else {
				item = new DockbarItemInfo(intent);
			}
			break;
		case 11:
			if (cv != null) {
				item = new FolderInfo(cv);
			} else {
				item = new FolderInfo(intent);
			}
			break;
		case 12:
			if (cv != null) {
				item = new RalvotoHomeFolderInfo(cv);
			} else {
				item = new RalvotoHomeFolderInfo(intent);
			}
			break;
		case 15:
			if (cv != null) {
				item = new LauncherAppWidgetInfo(cv);
			} else {
				item = new LauncherAppWidgetInfo(intent);
			}
			break;
		default:
			item = null;
			break;
			
		}
		
		if (item != null) {
			// The ContentValues constructors do not receive the intent, so it is attached
			// afterward. Intent-built items already hold theirs.
			if (cv != null) {
				item.setIntent(intent);
			}
			if (mCallbackRef != null) {
				IconCallback cb = mCallbackRef.get();
				if (cb != null) {
					item.setCallback(cb);
				}
			}
			synchronized (mLock) {
				String key = item.getClass().getName();
				ArrayList list = (ArrayList) mItemsByClass.get(key);
				if (list == null) {
					list = new ArrayList();
					mItemsByClass.put(key, list);
				}
				list.add(item);
			}
		}

		return item;
	}
	
	/**
	 * Picks the constructor from the runtime classes of args, or (Intent) when args is empty. For
	 * example, loadItem passing one ContentValues resolves getConstructor(ContentValues.class).
	 */
	private ItemInfo createItemReflective(Intent intent, IconCallback callback, Object...args) {
		Class clazz = resolveItemClass(intent);
		if (clazz == null) {
			return null;
		}
		if (callback != null) {
			if (callback.shouldSkip(intent, clazz)) {
				return null;
			}
		}
		if (isCustomItemOfType(clazz.getName(), intent)) {
			return null;
		}
		ItemInfo item = null;
		Class[] parmTypes;
		int argsCount = args.length;
		if (argsCount < 1) {
			parmTypes = new Class[1];
			parmTypes[0] = Intent.class;
		} else {
			parmTypes = new Class[argsCount];
			for (int i=0; i<argsCount; i++) {
				parmTypes[i] = args[i].getClass();
			}
		}
		if (clazz == ShortcutInfo.class) {
            if (!intent.hasExtra("el_intent_key")) {
                intent.putExtra("el_intent_key", String.valueOf(System.currentTimeMillis()));
            }
		}

		Constructor constructor = null;
		try {
			// Lookup and instantiation failures are printed and swallowed, leaving item null, so
			// callers see null rather than an exception.
			constructor = clazz.getConstructor(parmTypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		if (constructor != null) {
			try {
				if (argsCount < 1) {
					item = (ItemInfo) constructor.newInstance(intent);
				} else {
					item = (ItemInfo) constructor.newInstance(args);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		if (item != null) {
			// Any constructor other than the single-Intent one did not receive the intent, so it
			// is set explicitly.
			if (parmTypes.length != 1 || !parmTypes[0].equals(Intent.class)) {
				item.setIntent(intent);
			}
			if (mCallbackRef != null) {
				IconCallback cb = mCallbackRef.get();
				if (cb != null) {
					item.setCallback(cb);
				}
			}
			synchronized (mLock) {
				String key = item.getClass().getName();
				ArrayList list = (ArrayList) mItemsByClass.get(key);
				if (list == null) {
					list = new ArrayList();
					mItemsByClass.put(key, list);
				}
				list.add(item);
			}
		}

		return item;
	}

	/**
	 * Null intents yield null. Otherwise the intent is resolved and the item built and registered
	 * without a database row.
	 */
	public ItemInfo createItemFromIntent(Intent intent) {
		ItemInfo item = null;
		if (intent != null) {
			if (mUseContentValues) {
				item = createItem(intent, null);
			} else {
				item = createItemReflective(intent, null);
			}
		}
		return item;
	}
	
	/**
	 * Both intent and cv are required. The cursor is optional and, when present, restores the
	 * remaining fields after construction.
	 */
	public ItemInfo loadItem(Intent intent, Cursor c, ContentValues cv) {
		ItemInfo item = null;
		if (intent != null && cv != null) {
			IconCallback cb = null;
			if (mCallbackRef != null) {
				cb = mCallbackRef.get();
			}
			if (mUseContentValues) {
				item = createItem(intent, cv);
			} else {
				item = createItemReflective(intent, cb, cv);
			}
			if (item != null) {
				if (c != null) {
					item.restoreFromCursor(mApplication, c, cv);
				}
				// Only saved atoms are tracked: hotseat ones are queued as pending, and when
				// filtering is on, each is marked unsaved so its stored icon is ignored.
				if (item instanceof AtomItemInfo && item.getId() != -1) {
					if (isHotseatItem(item)) {
						addPending((AtomItemInfo) item);
					}
					if (mFilterDBIcon) {
						addUnsaved(item);
					}
				}
			}
		}
		return item;
	}

	public ArrayList getItemsOfType() {
		return collectItems(new ItemsOfTypeListFilter(this), null);
	}
	
	public ArrayList getCustomItemsFiltered() {
		return collectItems(new CustomFilteredListFilter(this), new CustomFilteredItemFilter(this));
	}

	/**
	 * The key is the item's hashCode as a string. The instanceof test is false only for null,
	 * which yields a null key.
	 */
	@Override
	protected String getItemKey(ItemInfo item) {
		return item instanceof ItemInfo ? String.valueOf(item.hashCode()) : null;
	}
	
	/**
	 * Loads without a target view, so the result goes through applyBitmapToView's no-view branch
	 * to the callback.
	 */
	public BindCallback getIconDrawable(ItemInfo item, boolean fromView) {
		return loadIcon(item, null, fromView);
	}
	
	/**
	 * fromDb binds the cached drawable right away. Otherwise folders also bind the base drawable
	 * directly, and other items start a load aimed at the view.
	 */
	public void applyIconToView(BubbleTextView view, boolean fromDb) {
		if (view != null) {
			Object object = view.getTag();
			if (object != null && object instanceof ItemInfo) {
				ItemInfo item = (ItemInfo) object;
				if (fromDb) {
					BindCallback drawable = getItemDrawable(item);
					applyBitmapToView(drawable, item, view);
				} else {
					if (item instanceof FolderInfo) {
						BindCallback drawable = super.getItemDrawable(item);
						applyBitmapToView(drawable, item, view);
					} else {
						loadIcon(item, view, false);
					}
				}
			}
		}
	}
	
	@Override
	public BindCallback getItemDrawable(ItemInfo item) {
		return super.getItemDrawable(item);
	}
	
	/**
	 * The bitmap comes from the item itself. Hidden atoms get a faded copy, and if fading returns
	 * null, the unfaded icon is kept.
	 */
	@Override
	public Bitmap getItemBitmap(ItemInfo item) {
		Bitmap icon = null;
		if (item != null) {
			icon = item.getIconBitmap(mApplication, this);
			if (icon != null && item instanceof AtomItemInfo && ((AtomItemInfo) item).isHidden()) {
				Bitmap newBmp = BitmapScaler.fadeBitmap(icon);
				if (newBmp != null) {
					icon = newBmp;
				}
			}
		}
		return icon;
	}
	
	/**
	 * Null when the intent is null or resolves to no activity. Otherwise the package manager's
	 * label is used, with the activity name as fallback.
	 */
	public String getActivityLabel(Intent intent) {
		String label = null;
		if (intent != null) {
			ResolveInfo info = mPackageManager.resolveActivity(intent, 0);
			if (info != null) {
				label = info.loadLabel(mPackageManager).toString();
				if (label == null) {
					label = info.activityInfo.name;
				}
			}
		}
		return label;
	}
	
	public Bitmap getActivityIcon(Intent intent) {
		Bitmap bitmap = null;

		ResolveInfo info = mPackageManager.resolveActivity(intent, 0);
		if (info != null) {
			bitmap = BitmapScaler.drawableToBitmap(info.loadIcon(mPackageManager));
		}
		
		return bitmap;
    }
	
	/**
	 * Resolves the item's component and tries its theme icon. If that fails, it retries with the
	 * component looked up by class name, and any exception there leaves the result null.
	 */
	public Bitmap loadItemIcon(AtomItemInfo item) {
		Bitmap icon = null;
		if (item != null) {
			Intent intent = item.getIntent();
			ComponentName cn = ComponentResolver.resolveComponent(mApplication, intent);
			if (cn != null) {
				icon = mApplication.loadComponentIcon(cn, item);
				if (icon == null) {
					try {
						icon = mApplication.loadIconWithComponent(ComponentResolver.lookup(cn
								.getClassName()), item, cn);
					} catch (Exception e) {
					}
				}
			}
		}
		return icon;
	}
	
	/**
	 * Theme icons are consulted only while LauncherModel.sThemeIconEnabled is set. Otherwise, or
	 * when none is found, the package manager's activity icon is used.
	 */
	public Bitmap loadIconFor(Intent intent, AtomItemInfo item) {
        Bitmap icon = null;
        if (LauncherModel.sThemeIconEnabled) {
            icon = loadComponentIcon(intent.getComponent(), item);
        }
        if (icon == null) {
            icon = getActivityIcon(intent);
        }
        return icon;
	}
	
	/**
	 * Unlike loadIconFor, always tries the theme icon first, regardless of the theme flag.
	 */
	public Bitmap loadIconForItem(AtomItemInfo item) {
		Bitmap icon = null;
		icon = loadComponentIcon(item.getIntent().getComponent(), item);
		if (icon == null) {
			icon = getActivityIcon(item.getIntent());
		}
		return icon;
	}
	
	/**
	 * Uses the component's own theme icon if the resolver has one. Otherwise it follows
	 * componentMap: with A mapped to B and the resolver holding only B, A gets B's icon.
	 */
	public Bitmap loadComponentIcon(ComponentName cn, AtomItemInfo item) {
		Bitmap icon = null;
		if (cn != null) {
			if (!mIconResolver.hasIcon(cn)) {
				ComponentName targetCn = (ComponentName) componentMap.get(cn);
				if (targetCn != null) {
					if (mIconResolver.hasIcon(targetCn)) {
						icon = mApplication.loadComponentIcon(targetCn, item);
					}
				}
			} else {
				icon = mApplication.loadComponentIcon(cn, item);
			}
		}

		return icon;
	}
	
	/**
	 * Passes the hash of the intent's URI form with the icon to the application's icon builder. A
	 * null icon returns null.
	 */
	public Bitmap createIconFromBitmap(AtomItemInfo item, Bitmap icon) {
		Bitmap dbIcon = null;
		if (icon != null) {
			dbIcon = mApplication.loadIconFromBitmap(icon, item.getIntent().toUri(0).hashCode(), FLAG_NO_ICON, item);
		}
		return dbIcon;
	}
	
	/**
	 * Tries the theme and redirected icon first. Otherwise it builds one from the package
	 * manager's activity icon, keyed by the intent URI hash.
	 */
	public Bitmap loadDefaultIcon(AtomItemInfo item) {
		Bitmap dbIcon = null;
		Intent intent = item.getIntent();
		if (intent != null) {
			dbIcon = loadComponentIcon(intent.getComponent(), item);
			if (dbIcon == null) {
				Bitmap icon = getActivityIcon(intent);
				dbIcon = mApplication.loadIconFromBitmap(icon, intent.toUri(0).hashCode(), FLAG_NO_ICON, item);
			}
		}
		return dbIcon;
	}
	
	private IconCallback getCallback() {
		IconCallback cb = null;
		if (mCallbackRef != null) {
			cb = mCallbackRef.get();
		}
		return cb;
	}
	
	/**
	 * Evicts the tagged item's bitmap, then reloads it asynchronously into the view.
	 */
	public void refreshView(BubbleTextView view) {
		Object tag = view.getTag();
		if (tag instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) tag;
			evictBitmap(info);
			applyIconToView(view, false);
		}
	}
	
	/**
	 * removeFromDisk marks the item unsaved so getCachedIcon skips its stored icon. The bitmap is
	 * then evicted and rebuilt, with saveToDb passed as getIconDrawable's fromView argument.
	 */
	public void removeAndUpdate(ItemInfo item, boolean removeFromDisk, boolean saveToDb) {
		cancelLoad(item);
		if (removeFromDisk) {
			addUnsaved(item);
		}
		evictBitmap(item);
		getIconDrawable(item, saveToDb);
	}
	
	/**
	 * A title change regenerates the icon and ignores the stored one, as the title may be part of
	 * the drawn bitmap.
	 */
	public void setItemTitle(AtomItemInfo item, String title) {
		item.setCustomTitle(title, true);
		removeAndUpdate(item, true, true);
	}
	
	/**
	 * A null icon is ignored. Otherwise the bitmap is serialized into ContentValues by
	 * ItemInfo.writeBitmap and handed to saveItem.
	 */
	public void setItemIcon(AtomItemInfo item, Bitmap newIcon) {
		if (newIcon != null) {
			ContentValues values = new ContentValues();
			ItemInfo.writeBitmap(values, newIcon);
			saveItem(item, values);
		}
	}

	/**
	 * Without a callback, the values are dropped. Saved items update at once; unsaved ones (id -1)
	 * are handed over with a 100 ms delay.
	 */
	public void saveItem(ItemInfo item, ContentValues values) {
		IconCallback cb = getCallback();
		if (cb != null) {
			if (item.getId() != -1) {
				cb.updateItem(item, values);
			} else {
				cb.updateItemDelayed(item, values, 100);
			}
		}
	}
	
	public Bitmap loadBitmapFromCursor(Cursor c, int iconIndex) {
		IconCallback cb = getCallback();
		Bitmap icon = null;
		if (cb != null) {
			icon = cb.loadIconFromCursor(c, iconIndex);
		}
		return icon;
	}
	
	/**
	 * Returns a stored icon only for items with an id that are not in mUnsavedItems, and only
	 * while a callback exists to read it by id.
	 */
	public Bitmap getCachedIcon(ItemInfo item) {
		Bitmap dbIcon = null;
		if (item != null) {
			long id = item.getId();
			if (id != -1 && !mUnsavedItems.contains(item)) {
				IconCallback cb = getCallback();
				if (cb != null) {
					dbIcon = cb.loadIconById(id);
				}
			}
		}
		return dbIcon;
	}
	
	/**
	 * True when the active network is connected or connecting; no active network gives false.
	 */
	private boolean isNetworkConnected(Context context) {
    	ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo ni = cmgr.getActiveNetworkInfo();
    	if (ni != null) {
    		return ni.isConnectedOrConnecting();
    	}
		return false;
	}
    
    /**
     * The disk cache opens only after the base class finishes opening its own caches.
     */
    @Override
    protected void onCacheOpened() {
    	super.onCacheOpened();
    	openDiskCache();
    }
	
    /**
     * The directory is created outside the lock. The cache opens only if usable space exceeds 1
     * MiB; an IOException leaves it null.
     */
    private void openDiskCache() {
    	File cacheDir = mCacheDir;
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        synchronized (mDiskCacheLock) {
			if (CacheUtils.getUsableSpace(cacheDir) > DISK_CACHE_MAX_SIZE) {
				try {
					mDiskCache = DiskCache.open(cacheDir, 1, 1, DISK_CACHE_MAX_SIZE);
				} catch (IOException e) {
					mDiskCache = null;
				}
			}
			// Cleared and signalled whether or not a cache opened, so waiters on mDiskCacheLock
			// are released.
			mDiskCachePending = false;
			mDiskCacheLock.notifyAll();
		}
    }
    
    /**
     * Acts only on an open cache: deletes its contents, marks pending, and reopens it in place.
     * This is possible because the monitor is reentrant.
     */
    @Override
    public void reopenDiskCache() {
    	synchronized (mDiskCacheLock) {
    		if (mDiskCache != null && !mDiskCache.isClosed()) {
    			try {
					mDiskCache.delete();
				} catch (IOException e) {
				}
    			mDiskCache = null;
    			mDiskCachePending = true;
    			openDiskCache();
    		}
		}
    }
    
    /**
     * Pauses only a cache that exists and is open, after the base class pauses its own.
     */
    @Override
    protected void pauseDiskCache() {
    	super.pauseDiskCache();
    	synchronized (mDiskCacheLock) {
			if (mDiskCache != null && !mDiskCache.isClosed()) {
				mDiskCache.pause();
			}
		}
    }
    
    /**
     * Flush errors are swallowed, so a failed flush leaves the cache as it was.
     */
    @Override
    protected void flushDiskCache() {
    	super.flushDiskCache();
    	synchronized (mDiskCacheLock) {
			if (mDiskCache != null) {
				try {
					mDiskCache.flush();
				} catch (IOException e) {
				}
			}
		}
    }
    
    /**
     * The reference is cleared only after a successful close of an open cache. A cache already
     * closed keeps its reference.
     */
    @Override
    protected void closeDiskCache() {
    	super.closeDiskCache();
    	synchronized (mDiskCacheLock) {
			if (mDiskCache != null) {
				try {
					if (!mDiskCache.isClosed()) {
						mDiskCache.close();
						mDiskCache = null;
					}
				} catch (IOException e) {
				}
			}
		}
    }
    
    /**
     * The drawable is marked in use around binding and released afterward. A null item or drawable
     * does nothing.
     */
    @Override
    protected void applyBitmapToView(BindCallback drawable, ItemInfo item, BubbleTextView view) {
    	if (item != null && drawable != null) {
    		markDrawableInUse(drawable, true);
    		if (drawable instanceof ItemDrawable) {
    			if (view != null) {
    				view.setBitmapDrawable(drawable);
    			}
    		} else {
				// When the item is a folder's preview item, the folder is asked to redraw as well.
				if (view != null) {
					view.setBitmapDrawable(drawable);
					if (item instanceof AtomItemInfo) {
						FolderInfo folder = findFolder((AtomItemInfo) item);
						if (folder != null) {
							IconCallback cb = getCallback();
							if (cb != null) {
								if (folder.isPreviewItem((AtomItemInfo) item)) {
									cb.onIconUpdated(folder, null, null);
								}
							}
						}
					}
				} else {
					IconCallback cb = getCallback();
					if (cb != null) {
						cb.onIconUpdated(item, null, drawable);
					}
				}
    		}
    		markDrawableInUse(drawable, false);
    	}
    }
    
    /**
     * Each folder is marked dirty before its bitmap is evicted and regenerated, so the rebuilt
     * icon reflects current contents.
     */
    public void refreshFolders() {
        ArrayList folders = getFolderItems();
        if (folders != null && folders.size() > 0) {
            for (Object obj : folders) {
                ItemInfo item = (ItemInfo) obj;
                ((FolderInfo)item).setIconDirty(true);
                removeAndUpdate(item, false, true);
            }
        }
    }
    
    /**
     * Empty or invalid folders go through removeItem, which releases and unregisters them. Returns
     * whether the folder was removed.
     */
    public boolean removeEmptyFolder(FolderInfo folder) {
    	boolean removed = false;
    	if (folder.isEmpty() || folder.isInvalid()) {
    		removeItem(folder);
    		removed = true;
    	}
        return removed;
    }
    
    /**
     * Only shrinks, keeping the aspect ratio; non-positive bounds or a source already within them
     * return the source. For example, 200x100 into 96x96 gives factors 0.48 and 0.96, so min 0.48
     * and 96x48.
     */
    public static Bitmap scaleBitmap(Bitmap source, int w, int h) {
    	Bitmap bitmap = null;
    	if (source != null) {
    		if (w <= 0 || h <= 0) {
    			bitmap = source;
    		} else {
    	        int width = source.getWidth();
    	        int height = source.getHeight();
    	        float factor = 1.0f;
    	        if (width <= w && height <= h) {
    	        	bitmap = source;
    	        } else {
    	        	float ws = (float) w / width;
	    	        float hs = (float) h / height;
	    	        factor = Math.min(ws, hs);
    	        	bitmap = BitmapScaler.scaleBitmap(source, factor);
    	        }
    		}
    	}
        return bitmap;
    }
    
	/**
	 * Forwards to the callback if it is still alive; otherwise the drawable is dropped.
	 */
	@Override
	public void bindFolder(BindCallback drawable) {
		if (mCallbackRef != null) {
			IconCallback cb = mCallbackRef.get();
			if (cb != null) {
				cb.bindDrawable(drawable);
			}
		}
	}
	
	/**
	 * Enabling with no pending items forces the mode off. For example, setFolderMode(true) with 0
	 * pending leaves false; with 2 pending it becomes true.
	 */
	public void setFolderMode(boolean enable) {
		if (enable && mPendingItems.size() <= 0) {
			mFolderMode = false;
		} else {
			if (mFolderMode != enable) {
				mFolderMode = enable;
			}
		}
	}
	
	public boolean isFolderMode() {
		return mFolderMode;
	}
	
	/**
	 * Pending-list writers lock on the list itself.
	 */
	public void addPending(AtomItemInfo item) {
		synchronized (mPendingItems) {
			mPendingItems.add(item);
		}
	}
	
	public void removePending(AtomItemInfo item) {
		synchronized (mPendingItems) {
			mPendingItems.remove(item);
		}
	}
	
	/**
	 * Clearing pending items also ends folder mode.
	 */
	public void clearPending() {
		synchronized (mPendingItems) {
			mPendingItems.clear();
		}
		mFolderMode = false;
	}
	
	/**
	 * Searches only app items, in the order getAppItems returns them, and returns the first whose
	 * component equals cn.
	 */
	private AtomItemInfo findItemByComponent(ComponentName cn) {
		AtomItemInfo info = null;
		if (cn != null) {
			ArrayList list = getAppItems();
			for (Object o : list) {
				AtomItemInfo item = (AtomItemInfo) o;
				if (cn.equals(item.getIntent().getComponent())) {
					info = item;
					break;
				}
			}
		}
		return info;
	}
	
	/**
	 * Returns the live list, so callers see later additions and removals.
	 */
	public ArrayList getPendingItems() {
		return mPendingItems;
	}
	
	public int getPendingCount() {
		return mPendingItems.size();
	}
	
	/**
	 * Linear scan of widget items for a matching app widget id; null if none matches.
	 */
	public LauncherAppWidgetInfo findWidgetById(int id) {
		LauncherAppWidgetInfo info = null;
		ArrayList widgets = collectItems(new WidgetListFilter(this), null);
		for (Object o : widgets) {
			LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) o;
			if (widget.getAppWidgetId() == id) {
				info = widget;
				break;
			}
		}
		return info;
	}
	
	/**
	 * Null unless an app item with that component exists and sits inside a folder.
	 */
	public String getFolderNameFor(ComponentName cn) {
		String name = null;
		AtomItemInfo item = findItemByComponent(cn);
		if (item != null) {
			FolderInfo folder = findFolder(item);
			if (folder != null) {
				name = folder.getTitle();
			}
		}
		return name;
	}
	
	/**
	 * The stopped flag is set before items and caches are cleared.
	 */
	public void reset() {
		setStopped(true);
		clearAll();
		clearCaches();
	}
	
	/**
	 * A given bitmap is reused and erased to transparent, and w and h are then ignored. Otherwise
	 * a w×h ARGB_8888 bitmap is created. It is then filled edge to edge with a rounded rectangle
	 * of radius r in the given color.
	 */
	public static Bitmap createRoundedBitmap(Bitmap srcBitmap, int w, int h, int r, int color) {
		Bitmap roundBmp = srcBitmap;
		if (roundBmp == null) {
			roundBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} else {
			roundBmp.eraseColor(0);
		}
		if (roundBmp != null) {
			float roundPx = 0;
			float left = 0;
			float top = 0;
			float right = roundBmp.getWidth();
			float bottom = roundBmp.getHeight();
			Canvas canvas = new Canvas();
			canvas.setBitmap(roundBmp);
			RectF rect = new RectF(left, top, right, bottom);
			
			roundPx = r;
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			paint.setColor(color);
			canvas.drawRoundRect(rect, roundPx, roundPx, paint);
		}
		return roundBmp;
	}
	
	/**
	 * Null bitmaps are ignored. Otherwise it replaces the folder bitmap stored in the constructor
	 * under the FolderInfo class name.
	 */
	public void cacheFolderIcon(Bitmap folderIcon) {
		if (folderIcon != null) {
			addBitmapToCache(FolderInfo.class.getName(), folderIcon);
		}
	}
}
