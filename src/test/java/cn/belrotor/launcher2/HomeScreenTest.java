package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.LockHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import org.robolectric.shadows.ShadowChoreographer;
import stubs.server.StubServer;

/**
 * The home screen as Android starts it: apps installed, LauncherApplication, then Launcher through
 * its HOME intent (jobs J1 to J5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomeScreenTest {

    static final String[] APPS = { "Alpha", "Bravo", "Charlie", "Delta", "Echo" };

    private ActivityController<Launcher> controller;

    @Before
    public void installApps() throws Exception {
        // Frames come with the clock, so the endless edit-mode shake does not keep idle() busy.
        ShadowChoreographer.setPaused(true);
        for (String label : APPS) {
            install("org.example." + label.toLowerCase(), label);
        }
    }

    @After
    public void tearDown() throws Exception {
        stopEditedHome(controller);
    }

    public static void install(String pkg, String label) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        activity.exported = true;
        shadowOf(pm).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    public static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The Launcher as Android starts it, through its HOME intent, settled; frames come only with the clock. */
    public static ActivityController<Launcher> startHome() {
        ShadowChoreographer.setPaused(true);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        return controller;
    }

    /** Ends the Launcher; the item cache, the widget list and the lock helper it kept in statics go, as in a new process. */
    public static void stopHome(ActivityController<Launcher> controller) throws Exception {
        controller.pause().stop().destroy();
        set(ItemCache.class, "sInstance", null);
        set(LauncherWidgetManager.class, "instance", null);
        Launcher.appLockHelper = new LockHelper();
    }

    /** The same for a test that may not have started it, and out of the edit mode and resume state it may have left. */
    static void stopEditedHome(ActivityController<Launcher> controller) throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        set(Launcher.class, "sEditMode", false);
        Launcher.resumeState = Launcher.resumeStateNone;
        set(ItemCache.class, "sInstance", null);
        set(LauncherWidgetManager.class, "instance", null);
        Launcher.appLockHelper = new LockHelper();
    }

    /** Sets a static that Robolectric keeps from one test to the next. */
    public static void set(Class<?> c, String field, Object value) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The stand-in server, reached as the JVM's HTTP proxy so that the code's URLs stay as written. */
    public static StubServer serveAsProxy() throws IOException {
        StubServer server = StubServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServing(StubServer server) {
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    Launcher start() {
        controller = startHome();
        return controller.get();
    }

    Launcher restart() {
        controller.pause().stop().destroy();
        controller = null;
        settle();
        return start();
    }

    static List<BubbleTextView> icons(View view, List<BubbleTextView> out) {
        if (view instanceof BubbleTextView) {
            out.add((BubbleTextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static List<ListView> lists(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static List<String> labels(View root) {
        List<String> labels = new ArrayList<String>();
        for (BubbleTextView icon : icons(root, new ArrayList<BubbleTextView>())) {
            labels.add(icon.getText().toString());
        }
        return labels;
    }

    static BubbleTextView icon(View root, String label) {
        for (BubbleTextView icon : icons(root, new ArrayList<BubbleTextView>())) {
            if (label.equals(icon.getText().toString())) {
                return icon;
            }
        }
        return null;
    }

    /** A point of the given icon, in the workspace. */
    static float[] at(Workspace workspace, View icon, float fx, float fy) {
        View page = (View) icon.getParent();
        return new float[] { page.getLeft() - workspace.getScrollX() + icon.getLeft() + icon.getWidth() * fx,
                page.getTop() + icon.getTop() + icon.getHeight() * fy };
    }

    /** A touch of the drag. */
    static void drag(Workspace workspace, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        workspace.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /** A touch of the screen at a point of the view (fractions of its size), as the window gets it; then wait ms pass. */
    static void touch(Launcher launcher, int action, View view, float fx, float fy, long wait) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy, 0);
        launcher.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        settle();
    }

    /** A finger held on the view's centre until the long press, then lifted at fx, fy of the other view. */
    static void longPressTo(Launcher launcher, View view, View to, float fx, float fy) {
        touch(launcher, MotionEvent.ACTION_DOWN, view, 0.5f, 0.5f, 1000);
        if (to != view) {
            touch(launcher, MotionEvent.ACTION_MOVE, to, fx, fy, 0);
        }
        touch(launcher, MotionEvent.ACTION_UP, to, fx, fy, 0);
    }

    /** The icon drawn once more, as each frame of the window draws it. */
    static void frame(View icon) {
        icon.draw(new Canvas());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Whether the folder's icon shows its preview (its items drawn small over the folder), in the LEGACY graphics' record. */
    static boolean showsPreview(BubbleTextView folder) {
        String preview = shadowOf(((FolderInfo) folder.getTag()).getPreviewBitmap()).getDescription();
        return preview.contains(" at (") && shadowOf(folder.getIconDrawable().getBitmap()).getDescription().contains(preview);
    }

    /** The same in what a window drawing in software shows: the icon's platform cache, rendered again once the icon was invalidated. */
    static boolean windowShowsPreview(BubbleTextView folder) {
        return drawnByWindow(folder).contains(shadowOf(((FolderInfo) folder.getTag()).getPreviewBitmap()).getDescription());
    }

    /** What a window drawing in software draws of the view's page (each view through its platform cache, rendered again once invalidated). */
    static String drawnByWindow(View view) {
        Canvas canvas = new Canvas();
        ((View) view.getParent()).draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    @Test
    public void startShowsEveryInstalledAppWithItsLabel() {
        Launcher launcher = start();
        List<String> labels = labels(launcher.workspace.getRootView());
        for (String label : APPS) {
            assertTrue(label + " in " + labels, labels.contains(label));
        }
        BubbleTextView alpha = icon(launcher.workspace, "Alpha");
        assertTrue(alpha.getWidth() > 0 && alpha.getHeight() > 0);
        assertNotNull(alpha.getIconDrawable());
    }

    /** J5: a package broadcast for an added app adds its icon, one for a removed app takes it away. */
    @Test
    public void packageBroadcastsAddAndRemoveIcons() throws Exception {
        Launcher launcher = start();
        install("org.example.foxtrot", "Foxtrot");
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.foxtrot", null)));
        settle();
        assertTrue(labels(launcher.workspace).contains("Foxtrot"));

        shadowOf(launcher.getPackageManager()).removeActivity(new ComponentName("org.example.alpha", "org.example.alpha.Main"));
        launcher.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "org.example.alpha", null)));
        settle();
        assertFalse(labels(launcher.workspace).contains("Alpha"));

        // Removed while the launcher is stopped: the next load drops its stored item.
        controller.pause().stop().destroy();
        shadowOf(launcher.getPackageManager()).removeActivity(new ComponentName("org.example.bravo", "org.example.bravo.Main"));
        launcher = start();
        assertFalse(labels(launcher.workspace).contains("Alpha"));
        assertFalse(labels(launcher.workspace).contains("Bravo"));
        Cursor rows = launcher.getContentResolver().query(FavoritesUris.notifyUri, null, "intent LIKE ?",
                new String[] { "%org.example.bravo%" }, null);
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    public void tapStartsThatAppUnlessItIsLocked() {
        Launcher launcher = start();
        assertTrue(icon(launcher.workspace, "Charlie").performClick());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.charlie", "org.example.charlie.Main"),
                started.getComponent());

        // A locked app asks for the password first, once a password is set.
        Launcher.appLockHelper.getAppLockManager().setLock(1, "1234");
        ContentValues lock = new ContentValues();
        lock.put("pkgName", "org.example.delta");
        lock.put("className", "org.example.delta.Main");
        launcher.getContentResolver().insert(AppLockUris.notifyUri, lock);
        assertTrue(icon(launcher.workspace, "Delta").performClick());
        Intent verify = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("cn.belrotor.launcher2.ApplockVerifyBox", verify.getComponent().getClassName());
        assertEquals("org.example.delta", ((Intent) verify.getParcelableExtra("appIntent")).getComponent().getPackageName());
        assertEquals(Launcher.resumeStateExternal, Launcher.resumeState);
    }

    @Test
    public void movedIconStaysAfterRestart() {
        Launcher launcher = start();
        Workspace workspace = launcher.workspace;
        CellLayout page = workspace.getPage(0);
        BubbleTextView moved = (BubbleTextView) page.getViewAt(0);
        String label = moved.getText().toString();
        float[] leftOfFourth = at(workspace, page.getViewAt(3), 0.1f, 0.5f);

        assertTrue(moved.performLongClick());
        assertTrue(Launcher.isEditMode());
        drag(workspace, MotionEvent.ACTION_MOVE, leftOfFourth);
        drag(workspace, MotionEvent.ACTION_UP, leftOfFourth);
        assertEquals(3, page.getChildIndex(moved));

        // Another icon is dragged to the right edge: a new page shows and the icon moves there.
        BubbleTextView paged = (BubbleTextView) page.getViewAt(0);
        float[] rightEdge = { workspace.getWidth() - 2, at(workspace, paged, 0.5f, 0.5f)[1] };
        assertTrue(paged.performLongClick());
        drag(workspace, MotionEvent.ACTION_MOVE, rightEdge);
        drag(workspace, MotionEvent.ACTION_UP, rightEdge);
        assertEquals(2, workspace.getChildCount());
        assertSame(workspace.getPage(1), paged.getParent());

        launcher = restart();
        assertEquals(label, ((BubbleTextView) launcher.workspace.getPage(0).getViewAt(2)).getText().toString());
        assertEquals(paged.getText().toString(),
                ((BubbleTextView) launcher.workspace.getPage(1).getViewAt(0)).getText().toString());
    }

    @Test
    public void iconDroppedOnAnotherMakesAFolder() {
        Launcher launcher = start();
        Workspace workspace = launcher.workspace;
        CellLayout page = workspace.getPage(0);
        BubbleTextView dropped = icon(workspace, "Alpha");
        BubbleTextView below = icon(workspace, "Bravo");

        float[] centre = at(workspace, below, 0.5f, 0.5f);
        assertTrue(dropped.performLongClick());
        drag(workspace, MotionEvent.ACTION_MOVE, centre);
        assertTrue(below.isFolding());
        drag(workspace, MotionEvent.ACTION_UP, centre);

        FolderInfo folder = (FolderInfo) below.getTag();
        assertEquals(2, folder.getItemCount());
        assertEquals(-1, page.getChildIndex(dropped));
        assertTrue(launcher.isFolderOpen());
        assertTrue(labels(launcher.openFolderParent).containsAll(java.util.Arrays.asList("Alpha", "Bravo")));
        // While it is open the screen keeps its orientation and the model is busy.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, launcher.getRequestedOrientation());
        assertTrue(LauncherModel.isBusy());
        for (int i = 0; i < 5; i++) {
            frame(below); // the fold animation runs through its frames
        }
        assertTrue(showsPreview(below));

        launcher.onBackPressed();
        assertFalse(launcher.isFolderOpen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, launcher.getRequestedOrientation());
        assertFalse(LauncherModel.isBusy());
        // The folder icon itself long pressed and dropped back into its cell still shows its items.
        frame(below);
        longPressTo(launcher, below, below, 0.5f, 0.5f);
        assertSame(page, below.getParent());
        assertTrue(showsPreview(below));
        launcher.onBackPressed();
        assertFalse(Launcher.isEditMode());
        frame(below);
        assertTrue(showsPreview(below));
        assertTrue(below.performClick());
        settle();
        assertTrue(launcher.isFolderOpen());
        assertSame(folder, launcher.openFolderInfo);
        launcher.onBackPressed();
        assertFalse(launcher.isFolderOpen());
        assertTrue(showsPreview(below));
        assertTrue(windowShowsPreview(below));

        // A third app dropped on the folder joins it; the window draws its miniature too.
        float[] folderCentre = at(workspace, below, 0.5f, 0.5f);
        assertTrue(icon(workspace, "Charlie").performLongClick());
        drag(workspace, MotionEvent.ACTION_MOVE, folderCentre);
        drag(workspace, MotionEvent.ACTION_UP, folderCentre);
        for (int i = 0; i < 5; i++) {
            frame(below);
        }
        launcher.onBackPressed();
        assertEquals(3, folder.getItemCount());
        assertTrue(windowShowsPreview(below));
        String threeItems = shadowOf(folder.getPreviewBitmap()).getDescription();
        assertTrue(below.performClick());
        settle();

        // An item leaves it: dragged out, it is an icon of the page again.
        assertTrue(icon(launcher.openFolderParent, "Alpha").performLongClick());
        drag(workspace, MotionEvent.ACTION_UP, at(workspace, page.getViewAt(page.getCellCount() - 1), 0.5f, 0.5f));
        assertFalse(launcher.isFolderOpen());
        assertEquals(2, folder.getItemCount());
        assertNotNull(icon(workspace, "Alpha"));
        launcher.onBackPressed();
        assertTrue(windowShowsPreview(below));
        assertFalse(drawnByWindow(below).contains(threeItems));
        launcher = restart();
        assertNotNull(icon(launcher.workspace, "Alpha"));
        assertEquals(APPS.length - 1, launcher.workspace.getPage(0).getCellCount());
    }

    /** A long press lifted where it began drops the icon back into its cell, and the next tap acts as a tap. */
    @Test
    public void longPressLiftedWithoutAMoveDropsTheIcon() {
        Launcher launcher = start();
        CellLayout page = launcher.workspace.getPage(0);
        BubbleTextView delta = icon(launcher.workspace, "Delta");
        int cell = page.getChildIndex(delta);
        longPressTo(launcher, delta, delta, 0.5f, 0.5f);
        assertTrue(Launcher.isEditMode());
        assertFalse(launcher.workspace.isDragging());
        assertEquals(cell, page.getChildIndex(delta));

        touch(launcher, MotionEvent.ACTION_DOWN, delta, 0.5f, 0.5f, 0);
        touch(launcher, MotionEvent.ACTION_UP, delta, 0.5f, 0.5f, 0);
        assertTrue(launcher.listDialogShown);
    }

    /** An app dragged into the dock is a dock item there (also after a restart) that a tap starts; dragged out, it is a page's icon again. */
    @Test
    public void appDraggedIntoTheDockAndOutAgain() {
        Launcher launcher = start();
        longPressTo(launcher, icon(launcher.workspace, "Charlie"), launcher.dock, 0.1f, 0.5f);
        BubbleTextView docked = icon(launcher.dock, "Charlie");
        assertNotNull(docked);
        assertNull(icon(launcher.workspace, "Charlie"));

        launcher = restart();
        docked = icon(launcher.dock, "Charlie");
        assertNull(icon(launcher.workspace, "Charlie"));
        assertTrue(docked.getTag() instanceof DockbarItemInfo);
        assertEquals(java.util.Arrays.asList(docked.getTag()), launcher.getLauncherModel().getItemCache().getDockbarItems());
        assertTrue(docked.performClick());
        assertEquals("org.example.charlie", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());

        longPressTo(launcher, docked, launcher.workspace.getPage(0), 0.5f, 0.9f);
        assertNull(icon(launcher.dock, "Charlie"));
        assertSame(launcher.workspace.getPage(0), docked.getParent());
        launcher = restart();
        assertEquals(0, launcher.dock.getCellCount());
        assertTrue(icon(launcher.workspace, "Charlie").getTag() instanceof AppItemInfo);
        assertEquals(APPS.length, launcher.workspace.getPage(0).getCellCount());
    }

    /**
     * Two Back presses in a row show the recently opened apps, the latest first, but for those
     * not allowed there; a tap opens one, a long press lets one be taken out for good, and Back
     * shows the workspace again.
     */
    @Test
    public void twoBackPressesShowTheRecentlyOpenedApps() {
        Launcher launcher = start();
        Intent notListed = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("org.example.delta", "org.example.delta.Main"))
                .putExtra("mobi.ralvoto.launcher.allowintaskbar", false);
        launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_INTENT, notListed)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Delta shortcut"));
        settle();
        for (String label : new String[] { "Charlie", "Alpha", "Echo", "Delta shortcut" }) {
            assertTrue(icon(launcher.workspace, label).performClick());
            settle();
        }
        launcher.onBackPressed();
        assertEquals(View.GONE, launcher.taskView.getVisibility());
        launcher.onBackPressed();
        settle();
        assertEquals(View.INVISIBLE, launcher.workspace.getVisibility());
        assertEquals(java.util.Arrays.asList("Echo", "Alpha", "Charlie"), labels(launcher.taskView));

        shadowOf(launcher).clearNextStartedActivities();
        assertTrue(icon(launcher.taskView, "Alpha").performClick());
        assertEquals("org.example.alpha", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        BubbleTextView charlie = icon(launcher.taskView, "Charlie");
        assertTrue(charlie.performLongClick());
        assertTrue(CellLayoutRulesTest.deleteMarks(charlie) > 0);
        ItemMenuAndLockTest.tap(launcher, charlie, 1, charlie.getPaddingTop() + 1);
        assertNull(icon(launcher.taskView, "Charlie"));

        launcher.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());
        assertEquals(View.GONE, launcher.taskView.getVisibility());
        assertEquals(0, CellLayoutRulesTest.deleteMarks(icon(launcher.workspace, "Echo")));

        launcher = restart();
        launcher.onBackPressed();
        launcher.onBackPressed();
        assertEquals(java.util.Arrays.asList("Alpha", "Echo"), labels(launcher.taskView));
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        settle();
        assertEquals(View.GONE, launcher.taskView.getVisibility());
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());
    }
}
