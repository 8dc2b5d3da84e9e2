package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mobi.ralvoto.wallpaper.WallpaperManagerStandIn;

/**
 * The rules the home screen's jobs rest on: the grid that IconGridLayout works out and CellLayout
 * lays icons on, and where a dragged icon reorders the page or makes a folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        assertEquals(spec.iconPadding, spec.width - spec.marginTop);
        assertTrue(spec.offsetX >= 0 && spec.offsetX + spec.width * columns <= IconGridLayout.screenWidth + spec.marginTop);

        Rect cell = new Rect(page.getCellRect(columns + 1));
        assertEquals(spec.offsetX + spec.width, cell.left);
        assertEquals(spec.offsetY + spec.height, cell.top);
        assertEquals(spec.iconPadding, cell.width());
        assertEquals(columns + 1, page.getCellIndexAt(cell.left + 1, cell.top + 1));
        View icon = page.getViewAt(1);
        assertEquals(spec.iconPadding, icon.getWidth());
        assertEquals(page.getCellRect(1).left, icon.getLeft());
        // Past the last icon is "after the last one"; outside the grid is no cell.
        assertEquals(page.getCellCount(), page.getNearestIndex(cell.right, cell.bottom + spec.height * 3));
        assertEquals(-1, page.getCellIndexAt(spec.offsetX - 1, cell.top));
    }

    @Test
    public void editModeShakesTheIconsAndMarksTheDeletableOnes() {
        BubbleTextView icon = (BubbleTextView) page.getViewAt(1);
        assertEquals(0, deleteMarkPixels(icon));
        controller.get().enterEditMode();
        assertTrue(icon.getAnimation() != null);
        assertTrue(deleteMarkPixels(icon) > 0);
        controller.get().exitEditMode();
        assertNull(icon.getAnimation());
        assertEquals(0, deleteMarkPixels(icon));
    }

    /** Pixels of the delete mark's colour (0xD6E9EF) where the icon is, on the screen as drawn. */
    static int deleteMarkPixels(View icon) {
        View screen = icon.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        int count = 0;
        for (int x = at[0]; x < at[0] + icon.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + icon.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - 0xD6) < 8 && Math.abs(Color.green(p) - 0xE9) < 8
                        && Math.abs(Color.blue(p) - 0xEF) < 8) {
                    count++;
                }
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
