/*
 * Exercises WallpaperOnlineActivity and WallpaperInfoStore against a local StubServer, so the
 * app's wallpaper URLs are answered from local files. Before each test the server is started and
 * the store's cacheDir is set to null, and after each test the server is stopped. The tests cover
 * the list, thumbnail and full-size loads, setting the wallpaper through WallpaperManagerStandIn,
 * and saving images and their info file to external storage. They also cover a save that must
 * fetch the original itself and a list that fails to load. Loads run on a worker thread, so every
 * check goes through waitFor.
 */
package mobi.ralvoto.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.HomeScreenTest;
import mobi.ralvoto.wallpaper.cache.OnlineWallpaper;
import mobi.ralvoto.wallpaper.cache.WallpaperInfoStore;
import mobi.ralvoto.launcher7pro.R;
import stubs.server.StubServer;

/**
 * J10: the online wallpaper screen against the stand-in wallpaper server. Legacy graphics, as the
 * native graphics runtime has no Linux Arm build; it draws a BitmapDrawable with drawBitmap(b, x, y, p).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = WallpaperManagerStandIn.class)
public class WallpaperOnlineActivityTest {
    private static final String HOST = "http://wallpaper.launcher.example/";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = HomeScreenTest.serveAsProxy();
        // Sets WallpaperInfoStore's cacheDir field to null so that no folder chosen by an earlier
        // test carries over.
        HomeScreenTest.set(WallpaperInfoStore.class, "cacheDir", null);
    }

    @After
    public void stopServer() {
        HomeScreenTest.stopServing(server);
    }

    @Test
    public void listsPreviewsUnderTheHomeScreenSetsAndSavesAWallpaper() throws Exception {
        // Collects, in order, the bitmaps drawn and the views passed to the activity's draw
        // callback, so their order can be checked.
        final List<Object> drawn = new ArrayList<Object>();
        WallpaperOnlineActivity.setDrawCallback(new DrawCallback() {
            @Override
            public void draw(Canvas canvas, View view) {
                drawn.add(view);
            }
        });
        ActivityController<WallpaperOnlineActivity> controller = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup();
        final GridView grid = controller.get().findViewById(R.id.wallpaper_grid);
        // The list holds three wallpapers, and each thumbnail is 96 pixels wide.
        waitFor(thumbnailsShown(grid, 3));
        assertEquals(96, thumbnail(grid, 0).getWidth());

        // Tapping item 1 starts loading its full image, and the test waits for the set button to
        // be enabled before reading the preview, which is 480 pixels wide.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final View set = controller.get().findViewById(R.id.wallpaper_set);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return set.isEnabled();
            }
        });
        ImageView preview = controller.get().findViewById(R.id.wallpaper_image);
        Bitmap wallpaper = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(480, wallpaper.getWidth());
        // This canvas overrides the four-argument drawBitmap, which BitmapDrawable calls under
        // legacy graphics, to record the bitmap instead of drawing it.
        preview.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        // The preview draws the wallpaper bitmap first, then the draw callback receives the
        // preview view, and nothing else was recorded before.
        assertEquals(Arrays.asList(wallpaper, preview), drawn);

        set.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Wallpaper set".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // WallpaperManagerStandIn kept the very bitmap shown in the preview.
        assertSame(wallpaper, WallpaperManagerStandIn.wallpaper);
        File saved = new File(Environment.getExternalStorageDirectory(), "mobi.ralvoto.launcher7/online-wallpapers");
        String origin = HOST + "images/green.png", thumb = HOST + "thumbs/green.png";
        // Saved files are named by the URL's last segment followed by the URL's hashCode, so the
        // full image and the thumbnail, both named green.png, get different files.
        assertEquals(480, BitmapFactory.decodeFile(new File(saved, "green.png" + origin.hashCode()).getPath()).getWidth());
        assertEquals(96, BitmapFactory.decodeFile(new File(saved, "green.png" + thumb.hashCode()).getPath()).getWidth());
        assertTrue(new String(Files.readAllBytes(new File(saved, "myWallpaperInfos.xml").toPath()), "UTF-8")
                .contains("<originIconUrl>" + origin + "</originIconUrl>"));

        // Destroying and restarting the activity with the request log cleared shows that only the
        // list is fetched again, and the three thumbnails come back without any image GET.
        controller.pause().stop().destroy();
        server.requests.clear();
        controller = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup();
        waitFor(thumbnailsShown((GridView) controller.get().findViewById(R.id.wallpaper_grid), 3));
        assertEquals("[GET wallpaper.launcher.example /wallpapers.xml]", server.requests.toString());
    }

    /** A save with only the thumbnail in memory fetches the original; an original that won't decode saves nothing. */
    @Test
    public void aSaveWithoutTheFullSizeBitmapFetchesTheOriginal() throws Exception {
        // With invalid image data refused, a non-image response fails to decode instead of
        // yielding a bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File saved = new File(Environment.getExternalStorageDirectory(), "mobi.ralvoto.launcher7/online-wallpapers");
        OnlineWallpaper info = new OnlineWallpaper();
        info.thumbnailUrl = HOST + "thumbs/red.png";
        info.thumbBitmap = new SoftReference<Bitmap>(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        // The origin points at the list XML, which is not an image, so the save writes no info
        // file.
        info.originUrl = HOST + "wallpapers.xml";
        WallpaperInfoStore.saveWallpaperImages(info);
        assertFalse(new File(saved, "myWallpaperInfos.xml").exists());

        // With a real image URL, the original is fetched and saved at 480 pixels wide, and the
        // info file appears.
        info.originUrl = HOST + "images/red.png";
        WallpaperInfoStore.saveWallpaperImages(info);
        assertEquals(480, BitmapFactory.decodeFile(new File(saved, "red.png" + info.originUrl.hashCode()).getPath()).getWidth());
        assertTrue(new File(saved, "myWallpaperInfos.xml").exists());
    }

    @Test
    public void aListThatFailsIsReportedAndTheScreenStays() throws Exception {
        // With the server stopped, the list request fails.
        server.stop();
        ActivityController<WallpaperOnlineActivity> controller = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup();
        final TextView status = controller.get().findViewById(R.id.wallpaper_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return status.getText().toString().equals(controller.get().getString(R.string.wallpaper_load_failed));
            }
        });
        // The failure is shown in the status text while the activity keeps running.
        assertFalse(controller.get().isFinishing());
        assertEquals(View.VISIBLE, status.getVisibility());
    }

    private static Bitmap thumbnail(GridView grid, int position) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable();
        // Null until the loader has set a drawable on that cell.
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Callable<Boolean> thumbnailsShown(final GridView grid, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                int shown = 0;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    shown += thumbnail(grid, i) != null ? 1 : 0;
                }
                // Needs exactly count cells with a bitmap, so fewer keeps the caller waiting.
                return shown == count;
            }
        };
    }

    /** Runs the main looper until the condition holds, while the loader's worker fetches. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; once it passes, the assert fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets the worker thread make progress, and idling the main looper for 20 ms
            // runs what it posted back.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
