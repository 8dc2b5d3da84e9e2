/*
 * Robolectric tests that drive the launcher's home screen, item menu and app lock through touches
 * and clicks. Before each test, three apps and one plugin service are registered with the package
 * manager; each test then starts the launcher with start(). It opens an icon's menu with menu() or
 * tap(), picks a row by its text with choose(), and confirms dialogs with positive(). start() and
 * tearDown() share the controller field, and start() destroys the previous launcher so that a
 * second start acts like a restart. choose() reads the latest shown dialog, so a menu must be open
 * before it is called.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.SettingLockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * The item menu (J6) and the app lock (J7) from the started home screen: edit mode, a tap on an
 * icon, a row of its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class ItemMenuAndLockTest {

    /**
     * The launcher of the running test; start() replaces it, and tearDown() hands the last one to
     * HomeScreenTest.stopEditedHome.
     */
    private ActivityController<Launcher> controller;

    @Before
    public void installApps() throws Exception {
        // While paused, Choreographer frame callbacks wait for the looper clock to move instead of
        // running at once, so layout and animation steps run only when the tests let time pass.
        ShadowChoreographer.setPaused(true);
        for (String label : new String[] {"Alpha", "Bravo", "Charlie"}) {
            HomeScreenTest.install("org.example." + label.toLowerCase(), label);
        }
        // A launcher plugin: renaming and locking need one.
        ComponentName plugin = new ComponentName("org.example.plugin", "org.example.plugin.Service");
        // The plugin is found by this action plus the category added next, so the filter needs
        // both to match.
        IntentFilter filter = new IntentFilter("mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN");
        filter.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
        // The service must be registered before its filter is added, because the shadow package
        // manager throws NameNotFoundException for an unknown component; that is why installApps
        // declares throws Exception.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(plugin);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(plugin, filter);
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopEditedHome(controller);
    }

    /**
     * The old launcher is paused, stopped and destroyed and the looper settled before a new one is
     * built, so the new launcher starts from saved state; the tests use this to check that
     * renames, hides and deletions persist.
     */
    private Launcher start() {
        if (controller != null) {
            controller.pause().stop().destroy();
            HomeScreenTest.settle();
        }
        controller = HomeScreenTest.startHome();
        return controller.get();
    }

    /** In edit mode, a tap on the icon's middle opens its menu; the row with this text is chosen. */
    private static void menu(Launcher launcher, String label, int row) {
        BubbleTextView icon = HomeScreenTest.icon(launcher.getWindow().getDecorView(), label);
        // Edit mode is entered by a long click only when it is off; when it is already on, the tap
        // alone opens the menu.
        if (!Launcher.isEditMode()) {
            icon.performLongClick();
        }
        // The middle is tapped on purpose: a tap near the top-left corner, as the delete test
        // uses, reaches the corner mark or menu instead.
        tap(launcher, icon, icon.getWidth() / 2, icon.getHeight() / 2);
        choose(launcher, row);
    }

    /** The row with this text of the item menu that shows is chosen. */
    private static void choose(Launcher launcher, int row) {
        // The first ListView found depth-first in the latest dialog's window is taken as the menu.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String text = launcher.getString(row);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are compared, so a row scrolled off screen is not
            // found.
            if (text.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                // Child indexes count from the first shown row, so the adapter position adds
                // getFirstVisiblePosition(); for example, with row 3 shown first, child 1 is
                // position 4.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, position);
                HomeScreenTest.settle();
                return;
            }
        }
        // No shown row matched the text, so the test fails here and names the missing text.
        throw new AssertionError("no row " + text);
    }

    /** A finger goes down at (x, y) of the view and lifts: the launcher sees where, the view is clicked. */
    static void tap(Launcher launcher, View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Coordinates are screen positions, the view's on-screen corner plus the offset; a view at
        // (40, 200) tapped at (1, 11) gives (41, 211).
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // CANCEL ends the gesture without an UP, so the launcher sees where the finger landed
        // while the click itself comes from performClick below.
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, at[0] + x, at[1] + y, 0));
        view.performClick();
        HomeScreenTest.settle();
    }

    /**
     * Depth-first search in child order that returns the first ListView met, or null when the tree
     * holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void positive(Dialog dialog) {
        // The positive button is looked up by id, so the dialog must use the dialog_positive
        // layout id.
        dialog.findViewById(R.id.dialog_positive).performClick();
        HomeScreenTest.settle();
    }

    @Test
    public void itemMenuRenamesHidesAndUnhides() {
        Launcher launcher = start();
        menu(launcher, "Alpha", R.string.rename_button);
        // The rename dialog is read from IosLikeDialogBuilder; its content's first child is the
        // text field that receives the new name.
        Dialog rename = IosLikeDialogBuilder.getDialog();
        ((EditText) ((ViewGroup) rename.findViewById(R.id.dialog_content)).getChildAt(0)).setText("Mail");
        positive(rename);
        assertNotNull(HomeScreenTest.icon(launcher.getWindow().getDecorView(), "Mail"));

        menu(launcher, "Bravo", R.string.hide_button);
        positive(IosLikeDialogBuilder.getDialog()); // the first hide explains the garden
        // Restarting proves that the new name and the hidden state were saved and are not just the
        // view's state.
        launcher = start();
        View home = launcher.getWindow().getDecorView();
        assertNotNull("the name stays after a restart", HomeScreenTest.icon(home, "Mail"));
        assertNull("a hidden app leaves the home screen", HomeScreenTest.icon(home, "Bravo"));

        // The next assertion expects a long click on the dock to show the garden view holding the
        // hidden app.
        launcher.findViewById(R.id.dock).performLongClick();
        HomeScreenTest.settle();
        assertNotNull("the garden shows it", HomeScreenTest.icon(launcher.gardenView, "Bravo"));
        menu(launcher, "Bravo", R.string.unhide_button);
        // Unhiding the garden's only app leaves it empty, and the test expects the garden view to
        // be cleared at once.
        assertNull("the empty garden closes", launcher.gardenView);
        assertNotNull(HomeScreenTest.icon(launcher.workspace, "Bravo"));
        // A further restart checks that the unhide was saved too.
        assertNotNull(HomeScreenTest.icon(start().workspace, "Bravo"));
    }

    /** Icons with this label, the app's own first. */
    private static List<BubbleTextView> icons(Launcher launcher, String label) {
        List<BubbleTextView> found = new ArrayList<BubbleTextView>();
        for (BubbleTextView icon : HomeScreenTest.icons(launcher.workspace, new ArrayList<BubbleTextView>())) {
            if (label.equals(icon.getText().toString())) {
                // Shortcut icons are appended and every other icon goes to index 0, so with a
                // shortcut met before the app the result is [app, shortcut].
                found.add(icon.getTag() instanceof ShortcutInfo ? found.size() : 0, icon);
            }
        }
        return found;
    }

    @Test
    public void deleteMarkRemovesAShortcutForGoodAndAnAppOnlyGoesWithItsPackage() {
        Launcher launcher = start();
        BubbleTextView charlie = HomeScreenTest.icon(launcher.workspace, "Charlie");
        charlie.performLongClick();
        // The app's own icon has no mark: its corner opens the item menu, which makes a shortcut of it.
        tap(launcher, charlie, 1, charlie.getPaddingTop() + 1);
        choose(launcher, R.string.add_shortcut_button);
        // Given the order from icons(), index 1 is the shortcut just made and index 0 is the app.
        BubbleTextView shortcut = icons(launcher, "Charlie").get(1);
        assertTrue(shortcut.getTag() instanceof ShortcutInfo);
        // The shortcut's corner carries the delete mark, so this tap opens a confirmation dialog
        // rather than the item menu.
        tap(launcher, shortcut, 1, shortcut.getPaddingTop() + 1);
        positive(IosLikeDialogBuilder.getDialog());
        // Only the app's own icon is left before the restart, and the restart on the next line
        // checks that the deletion was saved.
        assertEquals(1, icons(launcher, "Charlie").size());
        launcher = start();
        List<BubbleTextView> after = icons(launcher, "Charlie");
        assertEquals("the removed shortcut stays removed", 1, after.size());
        assertTrue(after.get(0).getTag() instanceof AppItemInfo);
    }

    @Test
    @Config(qualifiers = "w480dp-h320dp-xhdpi")
    public void scrolledItemMenuRunsTheTappedRow() {
        RuntimeEnvironment.setFontScale(2f); // large text: the menu's rows don't all fit and scroll
        Launcher launcher = start();
        BubbleTextView alpha = HomeScreenTest.icon(launcher.workspace, "Alpha");
        alpha.performLongClick();
        tap(launcher, alpha, alpha.getWidth() / 2, alpha.getHeight() / 2);
        // Scrolling 1000 pixels moves the list to its end, so the first shown position is above 0
        // and choose() must add the offset to run the right row.
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).scrollListBy(1000);
        choose(launcher, R.string.add_shortcut_button);
        // Two icons means the tapped row was "add shortcut": the app plus its new shortcut.
        assertEquals(2, icons(launcher, "Alpha").size());
    }

    @Test
    public void lockedAppAsksForThePasswordSetInTheSettings() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = start();
        // Hidden-apps settings -> lock type -> password "1234".
        HideAppSettingActivity settings = Robolectric.buildActivity(HideAppSettingActivity.class).setup().get();
        ListView rows = findList(settings.getWindow().getDecorView());
        // Row 1 of the hidden-apps settings starts the lock-type screen, as the next assertion
        // checks.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent lockType = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingLockActivity.class.getName(), lockType.getComponent().getClassName());
        SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class, lockType).setup().get();
        rows = findList(lock.getWindow().getDecorView());
        // Row 1 of the lock-type screen starts the verify box, which here sets the password.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent setBox = shadowOf(lock).getNextStartedActivity();
        ApplockVerifyBox box = Robolectric.buildActivity(ApplockVerifyBox.class, setBox).setup().get();
        box.passwordField.setText("1234");
        box.findViewById(R.id.app_unlock).performClick();
        // RESULT_OK shows that the box accepted "1234" as the new password.
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());

        // The lock row's text is the verify box title string, and choosing it locks Alpha.
        menu(launcher, "Alpha", R.string.applock_verifybox_title);
        launcher.exitEditMode();
        // Earlier starts are cleared, so the next started intent is the one caused by the click on
        // Alpha.
        shadowOf(launcher).clearNextStartedActivities();
        HomeScreenTest.icon(launcher.workspace, "Alpha").performClick();
        Intent verify = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ApplockVerifyBox.class.getName(), verify.getComponent().getClassName());

        box = Robolectric.buildActivity(ApplockVerifyBox.class, verify).setup().get();
        box.passwordField.setText("0000");
        box.findViewById(R.id.app_unlock).performClick();
        assertFalse("a wrong password keeps the box", box.isFinishing());
        box.passwordField.setText("1234");
        box.findViewById(R.id.app_unlock).performClick();
        assertTrue(box.isFinishing());
        // The box's result is handed back to the launcher by hand, since separately built
        // activities do not pass results to each other; the launcher then starts the app.
        shadowOf(launcher).receiveResult(verify, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        Intent app = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.alpha", app.getComponent().getPackageName());
    }

    @Test
    public void unlockAllWithNoPasswordSetRemovesEveryLock() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher.appLockHelper = new cn.belrotor.launcher2.util.LockHelper(); // no password of another test
        Launcher launcher = start();
        // Alpha is locked first, so that "unlock all" has a lock to remove.
        menu(launcher, "Alpha", R.string.applock_verifybox_title);
        HideAppSettingActivity settings = Robolectric.buildActivity(HideAppSettingActivity.class).setup().get();
        ListView rows = findList(settings.getWindow().getDecorView());
        // Row 2 of the hidden-apps settings asks to unlock every app, and the positive button
        // confirms it.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        positive(IosLikeDialogBuilder.getDialog());
        // With no password set, the settings screen stays open after the confirmation.
        assertFalse(settings.isFinishing());
        menu(launcher, "Alpha", R.string.applock_verifybox_title); // "Lock" again, not the locked app's row
    }
}
