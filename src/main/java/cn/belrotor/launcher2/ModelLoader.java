package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * One load of the model, run on the worker: the installed apps into allAppsList, the stored
 * items into ItemCache (folders filled, items of apps that are gone deleted) and the widgets into
 * LauncherWidgetManager's list, an item at the first free place for each app not stored yet
 * (unless "shortcut_enable" is off); then the top-level items and the widgets are bound on the
 * main thread. done turns true once the binding ran.
 */
class ModelLoader implements Runnable {
    final LauncherModel model;
    final Context context;
    boolean done;

    ModelLoader(LauncherModel model, Context context) {
        this.model = model;
        this.context = context;
    }

    /** The callbacks, as long as this is still the model's current load. */
    LauncherCallbacks getValidCallbacks(LauncherCallbacks callbacks) {
        return model.loader == this ? callbacks : null;
    }

    @Override
    public void run() {
        final LauncherCallbacks callbacks = model.callbacks == null ? null : (LauncherCallbacks) model.callbacks.get();
        model.handler.post(new NotifyBindingTask(this, true));
        // The theme chosen in the gallery (current_theme) is applied before the icons load.
        new ThemeRefreshTask(this).run();
        ItemCache cache = model.iconCache;
        PackageManager pm = context.getPackageManager();
        ContentResolver cr = context.getContentResolver();
        cache.clearAll();
        model.allAppsList.clearAllEntries();
        LauncherWidgetManager widgetManager = LauncherWidgetManager.getInstance(context);
        widgetManager.clearWidgets(false);

        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        HashMap entries = new HashMap();
        for (Object o : pm.queryIntentActivities(main, 0)) {
            SortableItem entry = new SortableItem((ResolveInfo) o);
            if (!LauncherModel.isExcludedPackage(entry.getComponentName().getPackageName())) {
                model.allAppsList.addActiveEntry(entry);
                entries.put(entry.getComponentName(), entry);
            }
        }

        ArrayList items = new ArrayList();
        HashMap folders = new HashMap();
        HashSet stored = new HashSet();
        Cursor c = cr.query(FavoritesUris.notifyUri, null, null, null, "position");
        ContentValues cv = new ContentValues();
        for (int i = 0; i < c.getColumnCount(); i++) {
            cv.put(c.getColumnName(i), i);
        }
        while (c.moveToNext()) {
            Intent intent;
            try {
                intent = Intent.parseUri(c.getString(cv.getAsInteger("intent")), 0);
            } catch (URISyntaxException e) {
                continue;
            }
            ItemInfo item = cache.loadItem(intent, c, cv);
            if (item instanceof AppItemInfo) {
                SortableItem entry = (SortableItem) entries.get(intent.getComponent());
                if (entry == null) {
                    new RemoveItemDbTask(model, context, item).run();
                    continue;
                }
                item.setTitle(entry.loadTitle(pm), false);
                stored.add(intent.getComponent());
            }
            if (item instanceof FolderInfo) {
                folders.put(item.getId(), item);
            }
            if (item != null) {
                items.add(item);
            }
        }
        c.close();

        ArrayList newItems = new ArrayList();
        boolean newAppsGetIcons = LauncherModel.newAppsGetIcons(context);
        for (Object o : model.allAppsList.activeEntries) {
            SortableItem entry = (SortableItem) o;
            if (newAppsGetIcons && !stored.contains(entry.getComponentName())) {
                ItemInfo item = newAppItem(entry, entry.loadTitle(pm));
                newItems.add(item);
                items.add(item);
            }
        }
        if (newItems.size() > 0) {
            model.savedItems = newItems;
            new SaveNewItemsTask(this, newItems, cr).run();
        }

        ArrayList top = new ArrayList();
        ArrayList widgets = new ArrayList();
        for (Object o : items) {
            ItemInfo item = (ItemInfo) o;
            if (item instanceof LauncherAppWidgetInfo) {
                widgetManager.addWidget((LauncherAppWidgetInfo) item, false);
                widgets.add(item);
            } else if (item.getContainer() >= 0) {
                FolderInfo folder = (FolderInfo) folders.get(item.getContainer());
                if (folder != null) {
                    ((ArrayList) folder.getContents()).add(item);
                }
            } else {
                top.add(item);
            }
        }
        Collections.sort(top, new ItemOrderComparator(this));

        if (callbacks != null) {
            model.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getValidCallbacks((LauncherCallbacks) model.callbacks.get()) == callbacks) {
                        callbacks.startBinding();
                    }
                }
            });
            model.handler.post(new AddedAppsCallback(this, callbacks, top));
            // The widgets go into their cells (in position order) once the icons are there.
            for (Object widget : widgets) {
                model.handler.post(new BindAppWidgetTask(model, callbacks, (ItemInfo) widget));
            }
            model.handler.post(new BindFinishTask(model));
        }
        model.handler.post(new NotifyBindingTask(this, false));
        model.handler.post(new NotifyAndWakeTask(this));
        model.handler.post(new ResetLoadingFlagTask(this));
    }

    /**
     * An item for the app entry on the desktop, at the first place no other desktop item holds.
     */
    ItemInfo newAppItem(SortableItem entry, String title) {
        ItemCache cache = model.iconCache;
        ItemInfo item = cache.createItemFromIntent(new Intent(entry.getIntent()));
        item.setTitle(title, false);
        int place = firstFreePlace(cache, item);
        int perPage = IconGridLayout.columnCount * IconGridLayout.rowCount;
        item.setContainer(-100);
        item.setScreen(place / perPage);
        item.setPosition(place % perPage);
        return item;
    }

    /**
     * The first desktop place (screen * page size + position) that no item but this one holds,
     * off the widget pages.
     */
    static int firstFreePlace(ItemCache cache, ItemInfo item) {
        HashSet taken = new HashSet();
        for (Object o : cache.getAllItems()) {
            ItemInfo other = (ItemInfo) o;
            if (other != item && other.getContainer() == -100) {
                taken.add(other.getScreen() * 10000 + other.getPosition());
            }
        }
        int perPage = IconGridLayout.columnCount * IconGridLayout.rowCount;
        int place = 0;
        while (taken.contains(place / perPage * 10000 + place % perPage)
                || Launcher.isLauncherWidgetScreen(place / perPage)) {
            place++;
        }
        return place;
    }
}
