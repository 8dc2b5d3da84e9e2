package cn.belrotor.launcher2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;


import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import stubs.server.StubServer;

/**
 * J14: a promoted app (its app not installed) on the home screen downloads its APK from the
 * stand-in server when tapped, goes on from where a paused download stopped, and installs it.
 */
@RunWith(RobolectricTestRunner.class)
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
        return HomeScreenTest.icon(controller.get().workspace, "Browser");
    }

    private static PromoAppItem waitForDownload(BubbleTextView icon) throws Exception {
        PromoAppItem promo = ((AtomItemInfo) icon.getTag()).getIconLoader();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                Integer.toHexString("http://downloads.example/browser.apk".hashCode()) + ".apk");
        for (int i = 0; i < 200 && !(promo.getStatus() == 3 && apk.exists()); i++) {
            Thread.sleep(25);
        }
        HomeScreenTest.settle();
        return promo;
    }

    @Test
    public void promotedAppDownloadsResumesAndInstalls() throws Exception {
        // A shortcut placed for an app that is not installed (as a first-run shortcut update does).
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
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/downloads.example/browser.apk"));

        // Not downloaded yet: a tap fetches the whole APK; the icon's progress bar ends full.
        BubbleTextView icon = startWithPromo();
        assertEquals(0, ((AtomItemInfo) icon.getTag()).getIconLoader().getStatus());
        icon.performClick();
        PromoAppItem promo = waitForDownload(icon);
        assertEquals(3, promo.getStatus());
        assertEquals(101, ((ItemInfo) icon.getTag()).getUnreadCount());
        File apk = new File(pathOf(icon));
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // A download paused at 1000 bytes (as a restart finds it) goes on from there when tapped.
        apk.delete();
        String base = apk.getPath().substring(0, apk.getPath().length() - 4);
        try (FileOutputStream part = new FileOutputStream(base + ".part")) {
            part.write(new byte[1000]);
        }
        try (FileOutputStream size = new FileOutputStream(base + ".size")) {
            size.write(String.valueOf(served.length).getBytes());
        }
        controller.pause().stop().destroy();
        icon = startWithPromo();
        assertEquals(2, ((AtomItemInfo) icon.getTag()).getIconLoader().getStatus());
        assertEquals("Paused", ((ItemInfo) icon.getTag()).getTitle());
        icon.performClick();
        promo = waitForDownload(icon);
        byte[] got = Files.readAllBytes(apk.toPath());
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        assertArrayEquals(Arrays.copyOfRange(served, 1000, served.length), Arrays.copyOfRange(got, 1000, got.length));
        assertEquals("Browser", ((ItemInfo) icon.getTag()).getTitle());

        // Downloaded: a tap hands the APK to the package installer.
        icon.performClick();
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(".apk"));
    }

    private static String pathOf(BubbleTextView icon) throws Exception {
        Field downloader = PromoAppItem.class.getDeclaredField("downloader");
        downloader.setAccessible(true);
        return ((ApkDownloader) downloader.get(((AtomItemInfo) icon.getTag()).getIconLoader())).getFilePath();
    }
}
