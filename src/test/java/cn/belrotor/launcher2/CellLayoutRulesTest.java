package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The rules the home screen's jobs rest on: the grid that IconGridLayout works out and CellLayout
 * lays icons on, and where a dragged icon reorders the page or makes a folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerStandIn.class)
public class CellLayoutRulesTest {

    private ActivityController<Launcher> controller;
    private CellLayout page;

    @Before
    public void start() throws Exception {
        for (String label : HomeScreenTest.APPS) {
            HomeScreenTest.install("org.example." + label.toLowerCase(), label);
        }
        controller = HomeScreenTest.startHome();
        page = controller.get().workspace.getPage(0);
    }

    @After
    public void tearDown() throws Exception {
        HomeScreenTest.stopHome(controller);
    }

    @Test
    public void iconsSitOnTheGridThatFitsTheScreen() {
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutCellRect(spec);
        int columns = IconGridLayout.columnCount;
        assertTrue(IconGridLayout.fitsColumns(columns));
        assertFalse(IconGridLayout.fitsColumns(IconGridLayout.screenWidth / IconGridLayout.iconSize));
        // A cell is its icon slot plus the gap to the next one; the row fits the screen.
        assertEquals(spec.slotWidth, spec.width - spec.columnGap);
        assertTrue(spec.offsetX >= 0 && spec.offsetX + spec.width * columns <= IconGridLayout.screenWidth + spec.columnGap);

        Rect cell = new Rect(page.getCellRect(columns + 1));
        assertEquals(spec.offsetX + spec.width, cell.left);
        assertEquals(spec.offsetY + spec.height, cell.top);
        assertEquals(spec.slotWidth, cell.width());
        assertEquals(columns + 1, page.getCellIndexAt(cell.left + 1, cell.top + 1));
        View icon = page.getViewAt(1);
        assertEquals(spec.slotWidth, icon.getWidth());
        assertEquals(page.getCellRect(1).left, icon.getLeft());
        // Past the last icon is "after the last one"; outside the grid is no cell.
        assertEquals(page.getCellCount(), page.getNearestIndex(cell.right, cell.bottom + spec.height * 3));
        assertEquals(-1, page.getCellIndexAt(spec.offsetX - 1, cell.top));
    }

    @Test
    public void editModeShakesTheIconsAndMarksTheOnesTheUserRemoves() {
        controller.get().sendBroadcast(new Intent(Launcher.ACTION_INSTALL_SHORTCUT)
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News"));
        HomeScreenTest.settle();
        BubbleTextView app = (BubbleTextView) page.getViewAt(1);
        BubbleTextView shortcut = HomeScreenTest.icon(page, "News");
        assertEquals(0, deleteMarks(shortcut));
        controller.get().enterEditMode();
        assertTrue(app.getAnimation() != null);
        // An app's own icon goes with its package (isDeletedWithPackage) and has no mark; a shortcut has one.
        assertEquals(0, deleteMarks(app));
        assertTrue(deleteMarks(shortcut) > 0);
        controller.get().exitEditMode();
        assertNull(shortcut.getAnimation());
        assertEquals(0, deleteMarks(shortcut));
    }

    /** In edit mode the wallpaper bar, however wide, lies clear of every row's delete marks, the dock's too. */
    @Test
    public void wallpaperBarCoversNoDeleteMark() {
        controller.get().enterEditMode();
        HomeScreenTest.settle();
        View bar = controller.get().findViewById(R.id.wallpaper_bar);
        int[] at = new int[2];
        bar.getLocationOnScreen(at);
        int barTop = at[1];
        int markHeight = page.getViewAt(0).getPaddingTop() + (int) IconGridLayout.iconBoxWidth;
        CellLayout dock = controller.get().findViewById(R.id.dock);
        for (CellLayout cells : new CellLayout[] { page, dock }) {
            cells.getLocationOnScreen(at);
            for (int row = 0; row < (cells == dock ? 1 : IconGridLayout.rowCount); row++) {
                int markTop = at[1] + cells.getCellRect(row * IconGridLayout.columnCount).top;
                assertTrue((cells == dock ? "dock row " : "row ") + row, barTop >= markTop + markHeight || barTop + bar.getHeight() <= markTop);
            }
        }
    }

    /** Circles of the delete mark's colour (0xD6E9EF) centred on the icon, as the icon draws itself. */
    static int deleteMarks(View icon) {
        // No bitmap under the canvas: the drawing is only recorded, the scrolled parts too.
        Canvas canvas = new Canvas();
        icon.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        int count = 0;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
            // The icon draws in its scrolled coordinates; its parent moves the canvas by the scroll.
            float x = circle.centerX - icon.getScrollX();
            float y = circle.centerY - icon.getScrollY();
            if ((circle.paint.getColor() & 0xFFFFFF) == 0xD6E9EF && circle.radius > 0
                    && x >= 0 && x < icon.getWidth() && y >= 0 && y < icon.getHeight()) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void positionOfAViewWithoutCellParamsIsKept() {
        View view = new View(controller.get());
        page.setCellPosition(view, 12, 34);
        assertEquals(12, page.getViewPosition(view)[0]);
        assertEquals(34, page.getViewPosition(view)[1]);
    }

    @Test
    public void dragOverAnIconReordersAtItsEdgesAndFoldsInItsCentre() {
        BubbleTextView dragged = (BubbleTextView) page.getViewAt(0);
        BubbleTextView below = (BubbleTextView) page.getViewAt(2);
        int y = below.getTop() + below.getHeight() / 2;

        page.onDragOver(page, below.getLeft() + 2, y, dragged, dragged.getTag());
        assertEquals(1, page.mDropHint[1]);
        assertNull(page.mHoverView);

        page.onDragOver(page, below.getLeft() + below.getWidth() / 2, y, dragged, dragged.getTag());
        assertSame(below, page.mHoverView);
        assertTrue(below.isFolding());

        // Leaving the centre lets the icon go.
        page.onDragOver(page, below.getRight() - 2, y, dragged, dragged.getTag());
        assertNull(page.mHoverView);
        assertTrue(below.isRepealing());
        assertEquals(1 | 4 | 2, page.mDropHint[1]);
    }

    @Test
    public void aFolderDraggedOverAnIconMakesNoFolder() {
        BubbleTextView dragged = (BubbleTextView) page.getViewAt(0);
        BubbleTextView below = (BubbleTextView) page.getViewAt(1);
        dragged.setTag(new FolderInfo(new Intent()));
        page.onDragOver(page, below.getLeft() + below.getWidth() / 2, below.getTop() + below.getHeight() / 2,
                dragged, dragged.getTag());
        assertNull(page.mHoverView);
        assertFalse(below.isFolding());
    }
}
