/*
 * Tests the search page and browser shortcuts of a started Launcher. The search page opens through
 * onSearchRequested and is read by child index in searchView: 0 is the query field, 1 the result
 * list and 2 the settings row. Its settings are changed through SearchPageSettings' lists and a
 * name dialog. Browser shortcuts arrive as INSTALL_SHORTCUT broadcasts, and browsers are
 * registered in Robolectric's package manager. Each test assigns controller through start(), and
 * tearDown stops it. The tablet test rebuilds LauncherConfig for its own qualifiers and puts the
 * shared grid values back afterwards.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.MenuDialog;
import cn.belrotor.launcher2.ui.ios.SearchPageSettings;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * J12: the search page of the started Launcher finds apps and the web, its sources and the device
 * name follow the search settings; a browser shortcut asks once for the browser, then opens the
 * navigation page in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class SearchAndBrowserTest {
    /**
     * Set by start() and stopped by tearDown through HomeScreenTest.stopHome.
     */
    private ActivityController<Launcher> controller;

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(controller);
    }

    private Launcher start() {
        controller = HomeScreenTest.startHome();
        return controller.get();
    }

    /**
     * Registers an exported activity, pkg + ".Browse", labelled with the package name, under an
     * ACTION_VIEW filter with the DEFAULT category and the http scheme. Package-manager queries
     * for activities that view http addresses therefore find it; no other filter is added.
     */
    private static void installBrowser(String pkg) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Browse";
        activity.nonLocalizedLabel = pkg;
        activity.applicationInfo = app;
        activity.exported = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName(pkg, activity.name), filter);
    }

    /**
     * Reads the adapter's items rather than views, so rows that are not laid out count too. Each
     * row is the item's String.valueOf text.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the list's children, so this
     * works on lists that were never laid out, and passes the adapter's own item id. It settles
     * afterwards so the click's posted work runs.
     */
    private static void click(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        HomeScreenTest.settle();
    }

    /** Opens the search page and types the query; returns the result list. */
    private static ListView search(Launcher launcher, String query) {
        // Opening must succeed, and the workspace goes INVISIBLE, not GONE, while the page shows.
        assertTrue(launcher.onSearchRequested());
        assertEquals(View.INVISIBLE, launcher.workspace.getVisibility());
        ((EditText) launcher.searchView.getChildAt(0)).setText(query);
        return (ListView) launcher.searchView.getChildAt(1);
    }

    @Test
    public void searchPageFollowsItsSettingsAndOpensAppsAndTheWeb() throws Exception {
        HomeScreenTest.install("org.example.alpha", "Alpha");
        Launcher launcher = start();
        ListView results = search(launcher, "alp");
        // Row 0 is the matching app; row 1 is the web entry that carries the typed text.
        assertEquals("Alpha", rows(results).get(0));
        assertTrue(rows(results).get(1).contains("alp"));
        // Opening an app closes the page: searchView becomes GONE and the workspace is visible
        // again.
        click(results, 0);
        assertEquals("org.example.alpha", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(View.GONE, launcher.searchView.getVisibility());
        assertEquals(View.VISIBLE, launcher.workspace.getVisibility());

        // The page's settings row: apps off, the device called "Tab".
        search(launcher, "");
        // Robolectric records the started intent instead of launching it, so the test builds
        // SearchPageSettings itself from that same intent.
        launcher.searchView.getChildAt(2).performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SearchPageSettings.class.getName(), open.getComponent().getClassName());
        ActivityController<SearchPageSettings> settings = Robolectric.buildActivity(SearchPageSettings.class, open).setup();
        // Per the comment above, row 0 of list 1 turns apps off and row 0 of list 0 opens the
        // device-name dialog. That second click must come last, because the dialog is then taken
        // from IosLikeDialogBuilder.getDialog.
        List<ListView> lists = HomeScreenTest.lists(settings.get().getWindow().getDecorView(), new ArrayList<ListView>());
        click(lists.get(1), 0);
        click(lists.get(0), 0);
        Dialog dialog = IosLikeDialogBuilder.getDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Tab");
        dialog.findViewById(R.id.dialog_positive).performClick();
        // The settings screen is destroyed before searching again, so the search page has to pick
        // the new settings up on its next opening.
        settings.pause().stop().destroy();

        results = search(launcher, "alp");
        // The device name set above shows at the end of the query field's hint.
        assertTrue(String.valueOf(((EditText) launcher.searchView.getChildAt(0)).getHint()).endsWith("Tab"));
        // With apps off, "alp" no longer lists Alpha; the one row left is the web search, which
        // the click below opens.
        assertEquals(1, results.getAdapter().getCount());
        click(results, 0);
        Intent web = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().startsWith("http://3g.launcher.example/index.php/tools/search.php?"));
        // The query is the last parameter of the search address, so "alp" appears as "&q=alp" at
        // its end.
        assertTrue(web.getDataString().endsWith("&q=alp"));
    }

    /** The launcher's own browser item (CustomItemInfo) of this type is added once only. */
    @Test
    public void secondBrowserItemIsNotAdded() throws Exception {
        Launcher launcher = start();
        // Names CustomItemInfo as the item class and uses the shortcut.browser.ralvoto type. The
        // same broadcast is then sent twice, settling after each, and exactly one icon labelled
        // "Web" may result.
        Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("type", "shortcut.browser.ralvoto")
                .putExtra("mobi.ralvoto.launcher.shortcut", CustomItemInfo.class.getName());
        for (int i = 0; i < 2; i++) {
            launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web"));
            HomeScreenTest.settle();
        }
        int webIcons = 0;
        for (BubbleTextView icon : HomeScreenTest.icons(launcher.workspace, new ArrayList<BubbleTextView>())) {
            webIcons += "Web".equals(icon.getText().toString()) ? 1 : 0;
        }
        assertEquals(1, webIcons);
    }

    /** A tablet's first start, no device name saved: the search page is titled for a tablet. */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletSearchPageNamesATablet() throws Exception {
        // Saves the four grid statics before LauncherConfig is rebuilt, so the finally block can
        // put them back whatever the new configuration set.
        int[] grid = {IconGridLayout.preferredRows, IconGridLayout.preferredColumns,
                IconGridLayout.rowCount, IconGridLayout.columnCount};
        // statics outlive the test: lay the screen out as a new process does, and again for the next test
        HomeScreenTest.set(LauncherConfig.class, "sInstance", null);
        LauncherConfig.corpusTitle = null;
        // isPad is cleared along with the instance and title, so a value left by an earlier test
        // cannot decide the title.
        LauncherConfig.isPad = false;
        try {
            // Called before start() so the configuration is built for this test's 800x1280dp mdpi
            // qualifiers.
            LauncherConfig.getInstance(RuntimeEnvironment.getApplication());
            search(start(), "");
            String title = String.valueOf(((EditText) controller.get().searchView.getChildAt(0)).getHint());
            // The hint serves as the failure message, so a wrong title is shown in full.
            assertTrue(title, title.endsWith("Tablet"));
        } finally {
            IconGridLayout.preferredRows = grid[0];
            IconGridLayout.preferredColumns = grid[1];
            IconGridLayout.rowCount = grid[2];
            IconGridLayout.columnCount = grid[3];
            // Clears the instance and title again so the next test builds its own configuration
            // instead of this tablet one.
            HomeScreenTest.set(LauncherConfig.class, "sInstance", null);
            LauncherConfig.corpusTitle = null;
        }
    }

    /**
     * Searches depth first, children in index order, and returns the first EditText found or null
     * when there is none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void browserShortcutAsksOnceForTheBrowserThenOpensTheNavigationPage() throws Exception {
        // Two http-viewing browsers, so the shortcut's tap has a choice to offer.
        installBrowser("org.example.web1");
        installBrowser("org.example.web2");
        Launcher launcher = start();
        Intent shortcut = new Intent(Intent.ACTION_VIEW).putExtra("type", "shortcut.browser.ralvoto");
        launcher.sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Web"));
        HomeScreenTest.settle();

        HomeScreenTest.icon(launcher.workspace, "Web").performClick();
        ListView browsers = MenuDialog.getCurrent().getListView();
        assertEquals(3, browsers.getAdapter().getCount()); // the home-page switch and two browsers
        // Index 2 is the second browser after the home-page switch at 0; the package check below
        // confirms it is org.example.web2.
        click(browsers, 2);
        // Picking a browser closes the menu dialog.
        assertFalse(MenuDialog.getCurrent().isShowing());
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.web2", opened.getComponent().getPackageName());
        assertTrue(opened.getDataString().startsWith("http://3g.launcher.example/index.php/tools/nav.php?"));

        // The choice is kept: the next tap opens that browser at once.
        HomeScreenTest.icon(launcher.workspace, "Web").performClick();
        opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals("org.example.web2", opened.getComponent().getPackageName());
        assertTrue(opened.getDataString().startsWith("http://3g.launcher.example/index.php/tools/nav.php?"));
        // The second tap starts exactly one activity, the kept browser, with no chooser or other
        // intent queued after it.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
