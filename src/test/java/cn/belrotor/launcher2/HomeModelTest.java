/*
 * Runs the real application's LauncherModel without an activity. A ContextWrapper Recorder stands
 * in as the callbacks and keeps what is bound, updated and removed. Apps are faked in
 * Robolectric's package manager, and package broadcasts are sent to the application. settle drains
 * the worker and main loopers so that loads and database writes finish. Results are checked
 * through the Recorder, through ItemCache, and through the favorites provider rows that
 * storedPackages reads. The ItemCache singleton is cleared after each test.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * The home screen's data as the app runs it: LauncherApplication (started by Robolectric from the
 * manifest) loads the installed apps through LauncherModel into ItemCache and the favorites
 * provider; package broadcasts reach the model's receiver. The UI side is a recording
 * LauncherCallbacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeModelTest {
    /**
     * The cast in setUp depends on the manifest naming LauncherApplication as the application
     * class.
     */
    LauncherApplication app;
    Recorder ui;

    /** What the model binds, as the Launcher (a Context) would get it. */
    static class Recorder extends ContextWrapper implements LauncherCallbacks {
        /**
         * bound is cleared on each startBinding, so it holds only the latest load. removed and
         * updated keep growing for the whole test.
         */
        ArrayList bound = new ArrayList();
        ArrayList removed = new ArrayList();
        ArrayList updated = new ArrayList();
        /**
         * Set by finishBinding and never reset.
         */
        boolean finished;

        Recorder(Context base) {
            super(base);
        }

        public void startBinding() { bound.clear(); }
        public void finishBinding() { finished = true; }
        public void bindAppWidget(LauncherAppWidgetInfo item) { }
        public void stopBinding() { }
        public void setBusy(boolean busy) { }
        public boolean isLoading() { return false; }
        public void bindFolder(BindCallback callback) { }
        public void bindItems(ArrayList items) { bound.addAll(items); }
        public void bindItemWithName(ItemInfo item, String name, BindCallback bindCallback) { }
        public void bindFolderItems(ArrayList list) { }
        public void bindApps(ArrayList apps, boolean start) { }
        public void bindPageItems(ArrayList items, int startIndex, int pageBoundary) { }
        public void updateItem(AtomItemInfo item) { }
        public void updateItems(ArrayList items) { updated.addAll(items); }
        public void refreshApps(ArrayList apps) { }
        public void removeApps(ArrayList apps, boolean removeWidget) { removed.addAll(apps); }
    }

    @Before
    public void setUp() {
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
        ui = new Recorder(app);
        // The apps are installed before setCallbacks and startLoader, so the first load in every
        // test sees exactly Mail and Notes.
        install("com.example.mail", "Mail");
        install("com.example.notes", "Notes");
        // The callbacks are set before the loader starts, so every bind reaches the Recorder.
        app.getLauncherModel().setCallbacks(ui);
        app.getLauncherModel().startLoader(app);
        settle();
    }

    /** Robolectric keeps statics between tests; the next app must get its own item cache. */
    @After
    public void tearDown() throws Exception {
        // The reflected name must match ItemCache's private static field, or getDeclaredField
        // throws NoSuchFieldException.
        Field f = ItemCache.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Registers the package, then a labelled activity with a MAIN/LAUNCHER filter. Calling it
     * again for the same package replaces the activity, which is how the rename to Atlas is made.
     */
    void install(String pkg, String label) {
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = cn.getClassName();
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    void broadcast(String action, String pkg) {
        // The data URI takes the "package:" form that the platform uses for package broadcasts.
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", pkg, null)));
        settle();
    }

    /** Runs the worker and the main thread until both are idle. */
    void settle() {
        // A worker task may post to the main thread, and that may post back to the worker. Four
        // rounds cover chains that deep, for example load, then bind, then save. The last
        // main-looper idle delivers whatever the final worker round posted.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(LauncherModel.getWorkerLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ItemInfo boundItem(String pkg) {
        for (Object o : ui.bound) {
            ItemInfo item = (ItemInfo) o;
            // Folders are skipped before getComponent() is dereferenced. The method returns the
            // first match in bind order, or null if none matches.
            if (!(item instanceof FolderInfo) && pkg.equals(item.getIntent().getComponent().getPackageName())) {
                return item;
            }
        }
        return null;
    }

    ArrayList storedPackages() {
        ArrayList pkgs = new ArrayList();
        Cursor c = app.getContentResolver().query(FavoritesUris.notifyUri, new String[] { "intent" }, null, null, null);
        while (c.moveToNext()) {
            // Keeps the text between "component=" and the next "/". For example,
            // "...;component=com.example.mail/com.example.mail.Main;end" yields
            // "com.example.mail". A value without a component is added unchanged.
            pkgs.add(c.getString(0).replaceAll(".*component=([^/]*)/.*", "$1"));
        }
        c.close();
        // Sorting makes the list comparison independent of row order.
        Collections.sort(pkgs);
        return pkgs;
    }

    /** J1: the installed apps become items with their labels and icons, stored and bound in cell order. */
    @Test
    public void loadsInstalledAppsIntoCacheAndFavorites() {
        assertTrue(ui.finished);
        assertEquals("Mail", boundItem("com.example.mail").getTitle());
        assertEquals("Notes", boundItem("com.example.notes").getTitle());
        assertEquals(2, ItemCache.getInstance(app).getAppItems().size());
        assertEquals(Arrays.asList("com.example.mail", "com.example.notes"), storedPackages());
        ItemInfo first = (ItemInfo) ui.bound.get(0);
        ItemInfo second = (ItemInfo) ui.bound.get(1);
        // Positions 0 and 1 in bind order show that items are bound in cell order.
        assertEquals(0, first.getPosition());
        assertEquals(1, second.getPosition());
        // Non-negative ids mean that both items were given provider rows.
        assertTrue(first.getId() >= 0 && second.getId() >= 0);

        // an icon drawn once is stored in the item's row, through the cache's callback
        assertNotNull(ItemCache.getInstance(app).getItemDrawable(first).getBitmap());
        // Drawing the icon stores it through the cache's callback, and this settle lets that write
        // finish before the row is queried.
        settle();
        Cursor c = app.getContentResolver().query(FavoritesUris.notifyUri, new String[] { "icon" },
                "_id=?", new String[] { String.valueOf(first.getId()) }, null);
        assertTrue(c.moveToFirst() && c.getBlob(0) != null);
        c.close();
    }

    /** J3: a moved icon keeps its page and cell when the launcher loads again. */
    @Test
    public void movedIconComesBackAfterRestart() {
        ItemInfo mail = boundItem("com.example.mail");
        // Moves the item to the -100 container, screen 1, cell 3, which the reloaded item must
        // keep.
        LauncherModel.moveItemInDatabase(app, mail, -100, 1, 3);
        settle();
        // The reload reads back from the provider. startBinding clears bound, so boundItem finds
        // the reloaded item.
        app.getLauncherModel().startLoader(app);
        settle();
        ItemInfo again = boundItem("com.example.mail");
        assertEquals(1, again.getScreen());
        assertEquals(3, again.getPosition());
        // Still two rows, so the move updated the row rather than adding one.
        assertEquals(2, storedPackages().size());
    }

    /** J5: an installed app gets an icon at the next free cell, an updated one its new label, a removed one is taken away. */
    @Test
    public void packageBroadcastsAddAndRemoveIcons() {
        install("com.example.maps", "Maps");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
        ItemInfo maps = boundItem("com.example.maps");
        assertNotNull(maps);
        assertEquals("Maps", maps.getTitle());
        // Cells 0 and 1 are taken by Mail and Notes, so the next free cell is 2.
        assertEquals(2, maps.getPosition());
        assertEquals(3, storedPackages().size());

        install("com.example.maps", "Atlas");
        broadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.maps");
        // maps was fetched before the change, so the new label must be written into the same
        // object.
        assertEquals("Atlas", maps.getTitle());
        assertEquals(3, storedPackages().size());

        // The package is removed first, so the model no longer finds it when the broadcast
        // arrives.
        shadowOf(app.getPackageManager()).removePackage("com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertEquals(1, ui.removed.size());
        assertEquals("com.example.notes", ((SortableItem) ui.removed.get(0)).getComponentName().getPackageName());
    }

    /** An app on an unmounted card is reported as changed, not removed (AppEntryList's hidden list). */
    @Test
    public void unavailableAppsAreReportedAsChanged() {
        // EXTRA_CHANGED_PACKAGE_LIST carries the affected packages. The test expects one update
        // and no removal.
        Intent intent = new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        intent.putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, new String[] { "com.example.mail" });
        app.sendBroadcast(intent);
        settle();
        assertEquals(1, ui.updated.size());
        assertEquals(0, ui.removed.size());
    }

    /** A folder made from an icon holds it, and the cache finds the folder from the item. */
    @Test
    public void folderHoldsItsItemAndIsFound() {
        AtomItemInfo mail = (AtomItemInfo) boundItem("com.example.mail");
        FolderInfo folder = FolderInfo.createFolder(null, mail, "Work");
        settle();
        // The folder takes the item in by becoming its container.
        assertEquals(folder.getId(), mail.getContainer());
        assertSame(folder, ItemCache.getInstance(app).findFolder(mail));
        // After a reload Mail is not bound on its own, only inside the folder. loaded keeps the
        // last FolderInfo that was bound.
        app.getLauncherModel().startLoader(app);
        settle();
        assertNull(boundItem("com.example.mail"));
        FolderInfo loaded = null;
        for (Object o : ui.bound) {
            if (o instanceof FolderInfo) {
                loaded = (FolderInfo) o;
            }
        }
        assertEquals("Work", loaded.getTitle());
        assertEquals(1, loaded.getItemCount());
        assertEquals("com.example.mail", loaded.getItem(0).getIntent().getComponent().getPackageName());
    }

    /** A renamed item keeps its title after a reload; the icon path is left alone. */
    @Test
    public void itemTitleIsStoredAsTitle() {
        AtomItemInfo notes = (AtomItemInfo) boundItem("com.example.notes");
        // settle lets the rename reach the provider before the reload reads it back.
        ItemCache.getInstance(app).setItemTitle(notes, "My notes");
        settle();
        assertEquals("", notes.getCustomIconPath());
        app.getLauncherModel().startLoader(app);
        settle();
        assertEquals("My notes", boundItem("com.example.notes").getTitle());
    }

    /** The sort orders desktop items by page and cell, the rest after them, without breaking the contract. */
    @Test
    public void itemOrderKeepsTheComparatorContract() {
        ArrayList items = new ArrayList();
        for (int i = 0; i < 40; i++) {
            ItemInfo item = new ItemInfo();
            // Eight items (i = 0, 5, …, 35) get container -200 and 32 get -100. 32 desktop items
            // over 21 screen/position pairs force ties, so the comparator's equal case is
            // exercised.
            item.setContainer(i % 5 == 0 ? -200 : -100);
            item.setScreen(i % 3);
            item.setPosition(i % 7);
            items.add(item);
        }
        // A fixed seed keeps the shuffle the same on every run.
        Collections.shuffle(items, new java.util.Random(1));
        Collections.sort(items, new ItemOrderComparator(null));
        for (int i = 1; i < items.size(); i++) {
            ItemInfo a = (ItemInfo) items.get(i - 1);
            ItemInfo b = (ItemInfo) items.get(i);
            // Only pairs ending in a desktop item are checked. The item before it must also be
            // desktop, which puts every other container after all desktop items, and ordered by
            // screen, then position.
            if (b.getContainer() == -100) {
                assertEquals(-100, a.getContainer());
                assertTrue(a.getScreen() < b.getScreen()
                        || a.getScreen() == b.getScreen() && a.getPosition() <= b.getPosition());
            }
        }
        ItemInfo x = (ItemInfo) items.get(0);
        // Reflexivity: an item compares equal to itself.
        assertEquals(0, new ItemOrderComparator(null).compare(x, x));
        AtomItemInfo p = new AtomItemInfo(new Intent());
        AtomItemInfo q = new AtomItemInfo(new Intent());
        p.setScreen(0);
        q.setScreen(1);
        ItemPositionComparator byPosition = new ItemPositionComparator(null);
        // Antisymmetry for two items that differ only in screen: one order gives a negative result
        // and the reverse gives a positive one.
        assertTrue(byPosition.compare(p, q) < 0 && byPosition.compare(q, p) > 0);
    }
}
