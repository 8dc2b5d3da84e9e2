package cn.belrotor.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import stubs.server.StubServer;

/**
 * J14: a promoted app (its app not installed) on the home screen downloads its APK from the
 * stand-in server when tapped, goes on from where a paused download stopped, and installs it;
 * once installed, the item is the app's icon.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class PromoAppTest {
    static StubServer server;
    private ActivityController<Launcher> controller;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = HomeScreenTest.serveAsProxy();
    }

    @AfterClass
    public static void stopStandIn() {
        HomeScreenTest.stopServing(server);
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(controller);
    }

    private BubbleTextView startWithPromo() {
        controller = HomeScreenTest.startHome();
        return (BubbleTextView) controller.get().workspace.getPage(0).getViewAt(0);
    }

    /** A shortcut placed for an app that is not installed (as a first-run shortcut update does). */
    private static void placePromo() {
        ContentValues row = new ContentValues();
        Intent app = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("org.example.browser", "org.example.browser.Main"))
                .putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
        row.put("intent", app.toUri(0));
        row.put("title", "Browser");
        row.put("container", -100);
        row.put("screen", 0);
        row.put("position", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(FavoritesUris.notifyUri, row);
    }

    /** The width of the progress bar (40 px whole) that the icon draws: its bitmap cropped to the progress. */
    private static int barWidth(BubbleTextView icon) {
        Matcher bar = Pattern.compile("promo_progress at \\S+ with height=\\d+ and width=(\\d+)")
                .matcher(drawn(icon));
        return bar.find() ? Integer.parseInt(bar.group(1)) : 0;
    }

    /** What the icon draws, as the canvas describes it. */
    private static String drawn(BubbleTextView icon) {
        Canvas canvas = new Canvas();
        icon.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static PromoAppItem waitForDownload(BubbleTextView icon) throws Exception {
        PromoAppItem promo = ((AtomItemInfo) icon.getTag()).getPromoItem();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                Integer.toHexString("http://downloads.example/browser.apk".hashCode()) + ".apk");
        for (int i = 0; i < 200 && !(promo.getStatus() == 3 && apk.exists()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle(); // the download reports on the main thread
        }
        HomeScreenTest.settle();
        return promo;
    }

    @Test
    public void promotedAppDownloadsResumesAndInstalls() throws Exception {
        placePromo();
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/downloads.example/browser.apk"));

        // Not downloaded yet: a tap fetches the whole APK; the icon's progress bar ends full.
        BubbleTextView icon = startWithPromo();
        assertEquals(0, ((AtomItemInfo) icon.getTag()).getPromoItem().getStatus());
        icon.performClick();
        PromoAppItem promo = waitForDownload(icon);
        assertEquals(3, promo.getStatus());
        assertEquals(101, ((ItemInfo) icon.getTag()).getDownloadProgress());
        File apk = new File(pathOf(icon));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // A download paused at 38 % (as a restart finds it) shows its state and its part of the bar,
        // and goes on from there when tapped.
        apk.delete();
        int kept = (served.length * 38 + 99) / 100;
        String base = apk.getPath().substring(0, apk.getPath().length() - 4);
        try (FileOutputStream part = new FileOutputStream(base + ".part")) {
            part.write(new byte[kept]);
        }
        try (FileOutputStream size = new FileOutputStream(base + ".size")) {
            size.write(String.valueOf(served.length).getBytes());
        }
        controller.pause().stop().destroy();
        icon = startWithPromo();
        assertEquals(2, ((AtomItemInfo) icon.getTag()).getPromoItem().getStatus());
        assertEquals("Paused", icon.getText().toString());
        assertEquals(40 * 38 / 100, barWidth(icon));
        // the bar's whole track is drawn behind it
        assertTrue(drawn(icon).contains("promo_progress_track at"));
        // A later progress, as the loader reports it, draws a longer bar.
        ProgressBadge.setProgress(controller.get().viewBinder, (ItemInfo) icon.getTag(), 66);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40 * 65 / 100, barWidth(icon));
        icon.performClick();
        promo = waitForDownload(icon);
        byte[] got = Files.readAllBytes(apk.toPath());
        assertArrayEquals(new byte[kept], Arrays.copyOf(got, kept));
        assertArrayEquals(Arrays.copyOfRange(served, kept, served.length), Arrays.copyOfRange(got, kept, got.length));
        assertEquals("Browser", icon.getText().toString());
        assertEquals(40, barWidth(icon));

        // Downloaded: a tap hands the APK to the package installer.
        icon.performClick();
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(".apk"));

        // Installed: the item is the app's one icon, and a tap opens the app.
        HomeScreenTest.install("org.example.browser", "Browser");
        controller.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.fromParts("package", "org.example.browser", null)));
        HomeScreenTest.settle();
        assertEquals(1, Collections.frequency(HomeScreenTest.labels(controller.get().workspace), "Browser"));
        assertSame(icon, HomeScreenTest.icon(controller.get().workspace, "Browser"));
        assertNull(((AtomItemInfo) icon.getTag()).getPromoItem());
        assertEquals(0, ((ItemInfo) icon.getTag()).getDownloadProgress());
        icon.performClick();
        assertEquals(new ComponentName("org.example.browser", "org.example.browser.Main"),
                shadowOf(controller.get()).getNextStartedActivity().getComponent());
        controller.pause().stop().destroy();
        controller = HomeScreenTest.startHome();
        assertEquals(Arrays.asList("Browser"), HomeScreenTest.labels(controller.get().workspace));
    }

    /** The server has no such APK: the error shows and the item leaves the downloading state. */
    @Test
    public void missingDownloadShowsTheErrorAndPauses() throws Exception {
        StubServer empty = StubServer.start(0, Files.createTempDirectory("nothing"));
        System.setProperty("http.proxyPort", String.valueOf(empty.port()));
        try {
            placePromo();
            BubbleTextView icon = startWithPromo();
            icon.performClick();
            PromoAppItem promo = ((AtomItemInfo) icon.getTag()).getPromoItem();
            for (int i = 0; i < 200 && promo.getStatus() == 1; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, promo.getStatus());
            assertEquals("Paused", icon.getText().toString());
            assertEquals(controller.get().getString(mobi.ralvoto.launcher7pro.R.string.error_notice),
                    ShadowToast.getTextOfLatestToast());
        } finally {
            empty.stop();
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    private static String pathOf(BubbleTextView icon) throws Exception {
        Field downloader = PromoAppItem.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        return ((ApkDownloader) downloader.get(((AtomItemInfo) icon.getTag()).getPromoItem())).getFilePath();
    }
}
