/*
 * Drives the font and icon settings hub under Robolectric as a user would. It taps list rows by
 * their titles, builds each sub-screen from the intent the hub started for a result, taps a choice
 * there and feeds the sub-screen's result code and intent back to the hub. The tests then check
 * row summaries, the preferences written when Done is pressed, the dialogs shown and the
 * activities started, and in one case a home screen rebuilt from a fresh LauncherConfig. A home
 * Launcher is started before each test. Grid sizes, the font rate and the config singleton are
 * statics, so the instance fields capture them and tearDown writes them back.
 */
package cn.belrotor.launcher2.ui.ios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.util.ColorUtils;
import cn.belrotor.launcher2.HomeScreenTest;
import cn.belrotor.launcher2.IconGridLayout;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.Settings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.theme.manager.online.ChangedIconSizeActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/** J15: the font and icon settings as a user goes through them, then the launcher started again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class FontAndIconSettingsTest {

    /**
     * The current home screen: set in startHome, replaced by the restart test, and stopped in
     * tearDown whichever it is.
     */
    private ActivityController<Launcher> home;
    private final int[] grid = { IconGridLayout.preferredRows, IconGridLayout.preferredColumns,
            IconGridLayout.rowCount, IconGridLayout.columnCount };
    private final float fontSizeRate = Launcher.fontSizeRate;

    @Before
    public void startHome() {
        // With the choreographer paused, frames run only when the main looper's clock is advanced,
        // which row() does before it reads any list.
        ShadowChoreographer.setPaused(true);
        home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        // Runs the main-thread tasks the launcher posted during setup so each test starts from a
        // bound home screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(home);
        // statics outlive the test: the next one lays out the grid it had again
        IconGridLayout.preferredRows = grid[0];
        IconGridLayout.preferredColumns = grid[1];
        IconGridLayout.rowCount = grid[2];
        IconGridLayout.columnCount = grid[3];
        Launcher.fontSizeRate = fontSizeRate;
        // Clearing the private sInstance by reflection makes the next LauncherConfig.getInstance
        // build a new config instead of returning the one this test changed.
        Field config = LauncherConfig.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null);
    }

    /**
     * Depth-first search in child order that returns the first ListView met, or null if the tree
     * has none, so on a screen with several lists only the first is searched.
     */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown row with that title. */
    static View row(Activity screen, String title) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // frames come with the clock here
        ListView list = list(screen.getWindow().getDecorView());
        // getChildCount counts only the rows the list has laid out, so a row scrolled out of view
        // ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.header)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void tap(Activity screen, String title) {
        View row = row(screen, title);
        ListView list = (ListView) row.getParent();
        // The adapter position is taken from the view so the click reports the same position and
        // id a real tap on that row would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
    }

    static String summary(Activity screen, String title) {
        return ((TextView) row(screen, title).findViewById(R.id.summary)).getText().toString();
    }

    /** Opens the hub's row, taps the choice on the sub-screen and hands its result back. */
    static void choose(ActivityController<FontAndIconSettings> hub, String row, Class<?> screen, String choice) {
        tap(hub.get(), row);
        // The hub must have started the sub-screen for a result, and this call consumes that
        // request so the next choose sees only its own.
        ShadowActivity.IntentForResult started = shadowOf(hub.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // The hub is paused while the sub-screen is in front and resumed only after the result is
        // delivered, so onActivityResult runs between pause and resume as it does on a device.
        hub.pause();
        Activity sub = Robolectric.buildActivity(screen.asSubclass(Activity.class), started.intent).setup().get();
        tap(sub, choice);
        // A choice must finish the sub-screen by itself; its result code and intent are then read
        // from its shadow.
        assertTrue(sub.isFinishing());
        shadowOf(hub.get()).receiveResult(started.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        hub.resume();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newGridAndLabelSizeAreSavedAndTheLauncherRestartsWithThem() throws Exception {
        int columns = IconGridLayout.preferredColumns;
        // The new count always differs from the current one: 3 becomes 4, and any other count
        // becomes 3.
        int newColumns = columns == 3 ? 4 : 3;
        ActivityController<FontAndIconSettings> controller = Robolectric.buildActivity(FontAndIconSettings.class).setup();
        FontAndIconSettings hub = controller.get();
        // The columns row shows the current count as a bare number, and the column sub-screen's
        // rows are titled the same way.
        assertEquals(String.valueOf(columns), summary(hub, text(R.string.icon_columns_settings)));

        choose(controller, text(R.string.icon_columns_settings), IconColumnSettings.class, String.valueOf(newColumns));
        choose(controller, text(R.string.font_size), FontSizeSettings.class, text(R.string.font_size_bigs));
        assertEquals(String.valueOf(newColumns), summary(hub, text(R.string.icon_columns_settings)));
        assertEquals(text(R.string.font_size_bigs), summary(hub, text(R.string.font_size)));

        // A grid change asks first.
        hub.findViewById(R.id.buttonRight).performClick();
        // getDialog returns the dialog the builder made last, so this is the confirmation the Done
        // click opened.
        Dialog confirm = IosLikeDialogBuilder.getDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.dialog_positive).performClick();

        SharedPreferences prefs = SettingsHelper.getInstance(hub).getPreferences();
        assertEquals(newColumns, prefs.getInt("icon_column", 0));
        // The "big" font size is expected to be stored as the rate 1.2, compared with no
        // tolerance.
        assertEquals(1.2f, prefs.getFloat("font_size_rate", 0f), 0f);
        // the theme is read again for the new size, then the launcher restarts (latest first)
        assertEquals(Launcher.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ChangedIconSizeActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        // The restart is a new process: its LauncherApplication lays the grid out again.
        home.pause().stop().destroy();
        Field config = LauncherConfig.class.getDeclaredField("sInstance");
        config.setAccessible(true);
        config.set(null, null);
        // Builds the config again from the saved preferences, which is where the new Launcher is
        // expected to find the 1.2 rate and the new column count.
        LauncherConfig.getInstance(RuntimeEnvironment.getApplication());
        home = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        assertEquals(1.2f, Launcher.fontSizeRate, 0f);
        assertEquals(newColumns, IconGridLayout.columnCount);
        // an icon dragged takes the width of a cell of the new grid
        assertEquals(IconGridLayout.slotWidth, IconGridLayout.dragSlotWidth);
    }

    @Test
    public void doneSavesOnlyAChangeAndAsksOnlyForTheGrid() {
        ActivityController<FontAndIconSettings> controller = Robolectric.buildActivity(FontAndIconSettings.class).setup();
        FontAndIconSettings hub = controller.get();
        // Whatever dialog was built last; assertSame after Done shows that no new dialog was built
        // when nothing had changed.
        Dialog before = IosLikeDialogBuilder.getDialog();
        hub.findViewById(R.id.buttonRight).performClick();
        assertSame(before, IosLikeDialogBuilder.getDialog());
        // With no change, Done starts nothing either.
        assertNull(shadowOf(hub).getNextStartedActivity());

        choose(controller, text(R.string.font_color), FontColorSettings.class, text(R.string.font_color_black));
        assertEquals(text(R.string.font_color_black), summary(hub, text(R.string.font_color)));
        hub.findViewById(R.id.buttonRight).performClick();
        assertSame(before, IosLikeDialogBuilder.getDialog());
        SharedPreferences prefs = SettingsHelper.getInstance(hub).getPreferences();
        // The default of -2 tells a missing key apart from a stored colour; 0xFF000000 is opaque
        // black in ARGB.
        assertEquals(0xFF000000, prefs.getInt("font_color", -2));
        // The default of true means this passes only if choosing a colour stored the
        // automatic-colour flag as false.
        assertFalse(prefs.getBoolean(Settings.KEY_FONT_COLOR_AUTO, true));
        // A change that is not to the grid still restarts the launcher, without the confirmation
        // dialog.
        assertEquals(Launcher.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenIconSizeComesBackToTheHub() {
        ActivityController<FontAndIconSettings> controller = Robolectric.buildActivity(FontAndIconSettings.class).setup();
        // The icon size screen reuses the font size labels for its choices.
        choose(controller, text(R.string.icon_size_settings), IconSizeSettings.class, text(R.string.font_size_bigs));
        assertEquals(text(R.string.font_size_bigs), summary(controller.get(), text(R.string.icon_size_settings)));
    }

    @Test
    public void rowAndColumnChoicesFollowTheSizeMode() {
        // With the large-icon flag off, the number of choices is set by the size mode in the
        // intent: one column choice for mode 1 and four for mode 3.
        FontAndIconSettings.largeIconsEnabled = false;
        Intent columns = new Intent().putExtra("icon_size_mode", 1).putExtra("icon_column", 3);
        assertEquals(1, list(Robolectric.buildActivity(IconColumnSettings.class, columns).setup().get()
                .getWindow().getDecorView()).getCount());
        columns.putExtra("icon_size_mode", 3);
        assertEquals(4, list(Robolectric.buildActivity(IconColumnSettings.class, columns).setup().get()
                .getWindow().getDecorView()).getCount());

        // mode 3 offers 3..6 rows, and no 6 on a screen 320 high or less
        int height = IconGridLayout.screenHeight;
        Intent rows = new Intent().putExtra("icon_size_mode", 3).putExtra("icon_row", 4);
        assertEquals(4, list(Robolectric.buildActivity(IconRowSettings.class, rows).setup().get()
                .getWindow().getDecorView()).getCount());
        // At a screen height of 320 the six-row choice is dropped, so the four choices become
        // three.
        IconGridLayout.screenHeight = 320;
        try {
            assertEquals(3, list(Robolectric.buildActivity(IconRowSettings.class, rows).setup().get()
                    .getWindow().getDecorView()).getCount());
        } finally {
            // Restored in finally so a failing assertion does not leave the smaller height to
            // later tests.
            IconGridLayout.screenHeight = height;
        }
    }

    @Test
    public void themeColorOfAGreyBitmapIsThatGrey() {
        // maxsize 8 samples every 4th pixel: a 5 x 5 bitmap gives 2 x 2 samples
        Bitmap grey = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xFF404040);
        // A bitmap of one colour has nothing else to report, so the first theme colour must be
        // that grey.
        assertEquals(0xFF404040, ColorUtils.extractThemeColors(grey, 8)[0]);
    }
}
