/*
 * Tests two ways items reach a started Launcher. A widget is added through the options menu and
 * the AppWidget pick flow; shortcuts are added through INSTALL_SHORTCUT broadcasts. Both tests
 * restart the Launcher (pause, stop, destroy, then startHome again) to check the items are read
 * back from storage. HostStandIn takes the place of Robolectric's AppWidgetHost shadow and records
 * freed host ids in a static list, which the widget test clears before removing its widget.
 * pickWidget is public and static, so it can drive the pick flow on any Launcher.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.MenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetHost;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * J8: from the Launcher's options menu a widget is picked, bound and hosted on a page; an
 * INSTALL_SHORTCUT intent adds a shortcut icon; both stay after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { WallpaperManagerStandIn.class,
        WidgetsAndShortcutsTest.HostStandIn.class })
public class WidgetsAndShortcutsTest {
    /** Robolectric's AppWidgetHost, with the host ids that are freed written down. */
    @Implements(AppWidgetHost.class)
    public static class HostStandIn extends ShadowAppWidgetHost {
        /**
         * Static, so it is shared across every test in the process and keeps its contents until
         * cleared; the widget test clears it right before the removal it checks.
         */
        static final List<Integer> freed = new ArrayList<Integer>();

        /**
         * Does not call the parent shadow; a deleted id is only added to freed.
         */
        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            freed.add(appWidgetId);
        }
    }

    // Set by start() and stopped in tearDown through HomeScreenTest.stopEditedHome.
    private ActivityController<Launcher> controller;

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopEditedHome(controller);
    }

    private Launcher start() {
        controller = HomeScreenTest.startHome();
        return controller.get();
    }

    // Searches depth first in child order and returns the first AppWidgetHostView, or null when
    // the tree has none.
    private static AppWidgetHostView widget(View view) {
        if (view instanceof AppWidgetHostView) {
            return (AppWidgetHostView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AppWidgetHostView found = widget(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedWidgetIsHostedOnAPageComesBackAndIsRemovedInEditMode() {
        Launcher launcher = start();
        // pickWidget returns the id the Launcher itself allocated, so the hosted view must carry
        // that same id.
        int id = pickWidget(launcher);
        HomeScreenTest.settle();
        AppWidgetHostView hosted = widget(launcher.workspace);
        assertEquals(id, hosted.getAppWidgetId());
        // The widget view sits directly in a page's CellLayout, not inside some other container.
        assertTrue(hosted.getParent() instanceof CellLayout);

        controller.pause().stop().destroy();
        launcher = start();
        hosted = widget(launcher.workspace);
        assertNotNull("widget back after restart", hosted);
        // After the restart, the id is checked through the view's LauncherAppWidgetInfo tag, which
        // shows it came back from storage.
        assertEquals(id, ((LauncherAppWidgetInfo) hosted.getTag()).getAppWidgetId());

        // A long press enters edit mode, where a tap asks to remove the widget; its host id is freed.
        HostStandIn.freed.clear();
        // performLongClick returns true only if the long press was handled; Launcher.isEditMode is
        // static, so it reflects the whole app.
        assertTrue(hosted.performLongClick());
        assertTrue(Launcher.isEditMode());
        hosted.performClick();
        IosLikeDialogBuilder.getDialog().findViewById(R.id.dialog_positive).performClick();
        HomeScreenTest.settle();
        assertNull(widget(launcher.workspace));
        // Exactly one id must be freed, and it must be the removed widget's id.
        assertEquals(Arrays.asList(id), HostStandIn.freed);
        controller.pause().stop().destroy();
        // A third start must not bring the removed widget back.
        assertNull("removed widget stays removed", widget(start().workspace));
    }

    /** The options menu's "Add widget": the system's picker binds a weather widget to the id it was given. */
    public static int pickWidget(Launcher launcher) {
        // Releasing the menu key opens the options MenuDialog, and row 1 of its first ListView is
        // "Add widget"; performItemClick works with a null view.
        launcher.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ListView menu = findList(MenuDialog.getCurrent().getWindow().getDecorView());
        menu.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        // -1 is only a fallback for a missing extra, and it would then flow into the bind and the
        // result below.
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName("org.example.weather", "org.example.weather.Widget");
        // Binds the provider to that id in Robolectric's AppWidgetManager, as the system picker
        // would, before the OK result with the same id is delivered to the Launcher.
        shadowOf(AppWidgetManager.getInstance(launcher)).addBoundWidget(id, provider);
        shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        return id;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void installShortcutIntentAddsAnIconThatStays() throws Exception {
        HomeScreenTest.install("org.example.alpha", "Alpha");
        Launcher launcher = start();
        // The presenter's action makes no item: nothing is added and the home screen goes on.
        int icons = HomeScreenTest.labels(launcher.workspace).size();
        // presenterStartAction is the intent to start here, and the icon count must stay
        // unchanged.
        launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(LauncherUrls.presenterStartAction))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Presenter"));
        HomeScreenTest.settle();
        // Compares counts rather than labels, so any added icon fails the check, whatever its
        // label.
        assertEquals(icons, HomeScreenTest.labels(launcher.workspace).size());

        // Without the intent to start there is nothing to add: the launcher goes on.
        launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT).putExtra(Intent.EXTRA_SHORTCUT_NAME, "None"));
        HomeScreenTest.settle();
        assertNull(HomeScreenTest.icon(launcher.workspace, "None"));

        // A web page has no icon of its own: the shortcut shows the one its icon resource names.
        Intent target = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://news.example/"));
        // The icon arrives as a resource reference to R.drawable.font_color_blue in this package
        // rather than as a bitmap.
        Intent install = new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(launcher, R.drawable.font_color_blue));
        launcher.sendBroadcast(install);
        // The usual way: the icon comes as a bitmap, here a small one.
        launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://mail.example/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        // One settle after both broadcasts, so News and Mail are both placed before the checks.
        HomeScreenTest.settle();
        BubbleTextView news = HomeScreenTest.icon(launcher.workspace, "News");
        // The failure message lists every workspace label, to show what was placed instead of
        // News.
        assertNotNull(HomeScreenTest.labels(launcher.workspace).toString(), news);
        assertDrawnAsTheThemeDrawsIcons(launcher);

        controller.pause().stop().destroy();
        launcher = start();
        news = HomeScreenTest.icon(launcher.workspace, "News");
        assertNotNull("shortcut back after restart", news);
        assertDrawnAsTheThemeDrawsIcons(launcher);
        // performClick returns true only when a click listener ran; the started intent must carry
        // the shortcut's own address.
        assertTrue(news.performClick());
        assertEquals("http://news.example/", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    /** Both shortcuts' icons are drawn at the size of an app's icon, whether given as a resource or as a bitmap. */
    private static void assertDrawnAsTheThemeDrawsIcons(Launcher launcher) {
        // Sizes are compared as "WxH" strings so a failure shows both sizes, with the label as the
        // message. Mail was sent as a 16x16 bitmap, so it passes only if it is drawn at the size
        // of Alpha's icon.
        Bitmap app = HomeScreenTest.icon(launcher.workspace, "Alpha").getIconDrawable().getBitmap();
        for (String label : new String[] { "News", "Mail" }) {
            Bitmap icon = HomeScreenTest.icon(launcher.workspace, label).getIconDrawable().getBitmap();
            assertEquals(label, app.getWidth() + "x" + app.getHeight(), icon.getWidth() + "x" + icon.getHeight());
        }
    }
}
