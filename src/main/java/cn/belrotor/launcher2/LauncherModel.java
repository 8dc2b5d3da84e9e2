package cn.belrotor.launcher2;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

import cn.belrotor.launcher2.cache.IconCallback;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

/**
 * The launcher's data: loads the items into ItemCache (ModelLoader), keeps the favorites table in
 * step with them on a worker thread, and turns package broadcasts into PackageChangeTasks.
 */
public class LauncherModel extends BroadcastReceiver implements IconCallback, ItemSaveListener {
    public static LauncherApplication application;
    static Context appContext;
    static final Collator titleComparator = Collator.getInstance();
    /** Icon states and theme icon rules are not applied; the theme draws the icons. */
    public static boolean SUPPORT_THEME = true;
    public static boolean applyIconRules = false;
    public static boolean useBuiltinIcons = true;
    public static boolean sThemeIconEnabled = true;
    private static Handler sWorker;

    WeakReference callbacks;
    final DataSetObservable changeNotifier = new DataSetObservable();
    final ItemCache iconCache;
    final AppEntryList allAppsList;
    final Handler handler = new Handler(Looper.getMainLooper());
    ArrayList savedItems;
    ModelLoader loader;

    public LauncherModel(LauncherApplication app, AppHelper helper) {
        application = app;
        appContext = app;
        HandlerThread worker = new HandlerThread("launcher-loader");
        worker.start();
        sWorker = new Handler(worker.getLooper());
        iconCache = ItemCache.getInstance(app);
        iconCache.setCallback(this);
        allAppsList = new AppEntryList(iconCache);
    }

    public static Looper getWorkerLooper() {
        return sWorker.getLooper();
    }

    public static void post(Runnable r) {
        sWorker.post(r);
    }

    public static boolean isBusy() {
        return application.loading;
    }

    /** The launcher itself is never shown as an app. */
    static boolean isExcludedPackage(String packageName) {
        return application.getPackageName().equals(packageName);
    }

    /** The resource pack that LauncherConfig reads is no app either. */
    static boolean isIgnoredPackage(String packageName) {
        return "cn.belrotor.launcherAux".equals(packageName);
    }

    void setCallbacks(LauncherCallbacks cb) {
        callbacks = new WeakReference(cb);
    }

    void setContext(Context context) {
        appContext = context;
    }

    public ItemCache getItemCache() {
        return iconCache;
    }

    /** Loads everything again on the worker and binds it to the callbacks. */
    public void startLoader(Context context) {
        application.loading = true;
        loader = new ModelLoader(this, context);
        sWorker.post(loader);
    }

    void reloadApps(LauncherApplication app) {
        startLoader(app);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int op = 0;
        String[] packages = null;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            packages = new String[] { intent.getData().getSchemeSpecificPart() };
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = 2;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                op = replacing ? 0 : 3;
            } else {
                op = replacing ? 2 : 1;
            }
            if (op == 1 || op == 3) {
                application.updatePlugin(packages[0], op == 1);
            }
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            op = 1;
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            op = 4;
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
        } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {
            op = 6;
        }
        if (op != 0) {
            sWorker.post(new PackageChangeTask(this, op, packages));
        }
    }

    /**
     * On the worker: makes an item for each new app entry (unless newAppsGetIcons says no) and
     * refreshes the items of updated ones, then binds the new items.
     */
    void applyAppUpdates(Context context, ArrayList entries) {
        PackageManager pm = context.getPackageManager();
        ArrayList added = new ArrayList();
        for (Object o : entries) {
            SortableItem entry = (SortableItem) o;
            String title = entry.loadTitle(pm);
            AtomItemInfo item = iconCache.findAppItem(entry.getIntent());
            if (item == null) {
                item = findPromoItem(entry.getIntent());
            }
            if (item == null && !newAppsGetIcons(context)) {
                continue;
            }
            if (item == null) {
                ItemInfo newItem = loader.newAppItem(entry, title);
                addItemToDb(context, newItem, -100, newItem.getScreen(), newItem.getPosition());
                added.add(newItem);
            } else {
                if (item.getPromoItem() != null) {
                    // The promoted item is the app's own item from now on, when loaded again too.
                    item.dropPromoItem();
                    item.getIntent().putExtra("mobi.ralvoto.launcher.shortcut", AppItemInfo.class.getName());
                    ContentValues values = new ContentValues();
                    values.put("intent", item.getIntent().toUri(0));
                    iconCache.saveItem(item, values);
                }
                item.setTitle(title, true);
                iconCache.removeAndUpdate(item, true, true);
            }
        }
        if (added.size() > 0) {
            handler.post(new AddedAppsCallback(loader, (LauncherCallbacks) callbacks.get(), added));
        }
    }

    /** New apps get an icon unless the shortcut settings' "shortcut_enable" is off. */
    static boolean newAppsGetIcons(Context context) {
        return SettingsHelper.getInstance(context).getPreferences().getBoolean("shortcut_enable", true);
    }

    /** The promoted item (one with a download) of the app that the intent starts, or null. */
    private AtomItemInfo findPromoItem(Intent intent) {
        for (Object o : iconCache.getAtomItems()) {
            AtomItemInfo item = (AtomItemInfo) o;
            if (item.getPromoItem() != null && intent.filterEquals(item.getIntent())) {
                return item;
            }
        }
        return null;
    }

    /** Inserts the item at this place and gives it the new row's id. */
    static void addItemToDb(Context context, ItemInfo item, long container, int screen, int position) {
        item.setContainer(container);
        item.setScreen(screen);
        item.setPosition(position);
        ContentValues values = new ContentValues();
        item.fillValuesWithPlacement(values, container, screen, position);
        Uri uri = context.getContentResolver().insert(FavoritesUris.notifyUri, values);
        item.setId(Long.parseLong(uri.getPathSegments().get(1)));
    }

    /** Gives the item its new place and stores it on the worker; a widget's row through LauncherWidgetManager. */
    public static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen, int position) {
        item.setContainer(container);
        item.setScreen(screen);
        item.setPosition(position);
        if (item instanceof LauncherAppWidgetInfo) {
            LauncherWidgetManager.getInstance(context).postUpdate((LauncherAppWidgetInfo) item);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("position", position);
        sWorker.post(new UpdateItemValuesTask(application.model, item, values));
    }

    /** Puts a desktop item back at its position on this screen. */
    public void placeItem(Launcher launcher, AtomItemInfo item, int screen) {
        moveItemInDatabase(launcher, item, -100, screen, item.getPosition());
    }

    /** The item leaves the desktop for the hidden-apps garden (container -200), after its last item. */
    public void hideItem(AtomItemInfo item) {
        moveItemInDatabase(application, item, -200, 0, getHiddenCount());
    }

    /** The item comes back from the garden to the first free place of the desktop. */
    public void unhideItem(AtomItemInfo item) {
        int place = ModelLoader.firstFreePlace(iconCache, item);
        int perPage = IconGridLayout.columnCount * IconGridLayout.rowCount;
        moveItemInDatabase(application, item, -100, place / perPage, place % perPage);
    }

    public int getHiddenCount() {
        int count = 0;
        for (Object o : iconCache.getAllItems()) {
            if (((ItemInfo) o).getContainer() == -200) {
                count++;
            }
        }
        return count;
    }

    /** Busy (isBusy) while loading or while the launcher holds the home screen still. */
    public void setBusy(boolean busy) {
        application.loading = busy;
    }

    /**
     * The pages now hold rows x columns cells: the desktop items keep their order and flow onto
     * the new pages.
     */
    public void applyGridSize(Context context, int rows, int columns) {
        ArrayList desktop = new ArrayList();
        for (Object o : iconCache.getAllItems()) {
            if (((ItemInfo) o).getContainer() == -100) {
                desktop.add(o);
            }
        }
        Collections.sort(desktop, new ItemOrderComparator(loader));
        int perPage = rows * columns;
        for (int i = 0; i < desktop.size(); i++) {
            moveItemInDatabase(context, (ItemInfo) desktop.get(i), -100, i / perPage, i % perPage);
        }
    }

    /** Drops the item from the cache, which deletes its row. */
    static void deleteItem(Context context, ItemInfo item, boolean needFlurry) {
        ItemCache.getInstance(application).removeItem(item);
    }

    @Override
    public void onItemsSaved(ArrayList items) {
        Cursor c = application.getContentResolver().query(FavoritesUris.notifyUri, new String[] {
                "_id", "intent", "container", "screen", "position"
        }, null, null, null);
        while (c.moveToNext()) {
            for (Object o : items) {
                ItemInfo item = (ItemInfo) o;
                if (item.getId() == -1 && item.getIntent().toUri(0).equals(c.getString(1))
                        && item.getContainer() == c.getLong(2) && item.getScreen() == c.getInt(3)
                        && item.getPosition() == c.getInt(4)) {
                    item.setId(c.getLong(0));
                    break;
                }
            }
        }
        c.close();
    }

    @Override
    public void onItemRemoved(LauncherApplication app, ItemInfo item) {
        sWorker.post(new DeleteUriTask(this, app.getContentResolver(), FavoritesUris.favoriteUri(item.getId(), false)));
    }

    /** Items are made from ContentValues, not by reflection; nothing is skipped. */
    @Override
    public boolean shouldSkip(Intent intent, Class itemClass) {
        return false;
    }

    @Override
    public void updateItem(ItemInfo item, ContentValues values) {
        sWorker.post(new UpdateItemValuesTask(this, item, values));
    }

    @Override
    public void updateItemDelayed(ItemInfo item, ContentValues values, long delayMillis) {
        sWorker.postDelayed(new UpdateItemDbTask(this, item, values, item), delayMillis);
    }

    @Override
    public Bitmap loadIconFromCursor(Cursor c, int iconIndex) {
        byte[] data = c.getBlob(iconIndex);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public Bitmap loadIconById(long id) {
        Cursor c = application.getContentResolver().query(FavoritesUris.favoriteUri(id, false),
                new String[] { "icon" }, null, null, null);
        Bitmap icon = c.moveToFirst() ? loadIconFromCursor(c, 0) : null;
        c.close();
        return icon;
    }

    /** An item shows its new icon; a folder draws its preview again. */
    @Override
    public void onIconUpdated(ItemInfo item, BubbleTextView view, BindCallback drawable) {
        LauncherCallbacks cb = callbacks == null ? null : (LauncherCallbacks) callbacks.get();
        if (item instanceof AtomItemInfo) {
            if (cb != null) {
                handler.post(new UpdateItemTask(this, cb, item));
            }
        } else if (item instanceof FolderInfo) {
            ((FolderInfo) item).setIconDirty(true);
        }
    }

    @Override
    public void bindDrawable(BindCallback drawable) {
        handler.post(new BindFolderTask(this, drawable));
    }
}
