package cn.belrotor.launcher2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The home screen's pages (CellLayouts side by side, one screen wide each) and the drag of an icon
 * across them. A drag starts with startDrag (long press); the touch stream then comes here: the
 * icon follows the finger, the page under it reorders its icons (left or right quarter of an icon,
 * or past the last one), a hover in an icon's centre makes the icon fold, and near the left or
 * right edge the next page shows and the icon moves there. On release the page drops the icon:
 * onto a folding folder it joins it; onto a folding app both become a new folder; otherwise it
 * takes the cell it reached. Below the pages lies the dock: an app dragged there moves into it,
 * and out of it again onto the page. Positions are then saved.
 */
public class Workspace extends ViewGroup {

    private Launcher mLauncher;
    private int mCurrentPage;
    private boolean mTouchLocked;

    private final int mTouchSlop;
    private float mDownX;
    private boolean mScrolling;

    private BubbleTextView mDragView;
    private CellLayout mDragOwner;
    private CellLayout mDragStart;
    private boolean mInEdgeZone;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public Launcher getLauncher() {
        return mLauncher;
    }

    CellLayout getPage(int index) {
        return (CellLayout) getChildAt(index);
    }

    int getCurrentPage() {
        return mCurrentPage;
    }

    void setCurrentPage(int page) {
        mCurrentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(mCurrentPage * getWidth(), 0);
    }

    public void setTouchLocked(boolean locked) {
        mTouchLocked = locked;
    }

    /** While another page (the search) covers the home screen, the workspace takes no touches. */
    public void setShown(boolean shown) {
        setTouchLocked(!shown);
    }

    /**
     * Closes the open folder: its panel (parent) leaves the screen and the folder icon shows the
     * folder's contents as they are now.
     */
    public void closeFolder(FolderInfo info, View folderView, ViewGroup parent, boolean animate) {
        if (parent != null && parent.getParent() != null) {
            ((ViewGroup) parent.getParent()).removeView(parent);
        }
        if (folderView instanceof BubbleTextView) {
            ((BubbleTextView) folderView).refreshFolder();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int pageWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int pageHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(pageWidth, pageHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(mCurrentPage * width, 0);
    }

    void startDrag(BubbleTextView view) {
        mDragView = view;
        mDragOwner = (CellLayout) view.getParent();
        mDragStart = mDragOwner;
        mInEdgeZone = false;
    }

    boolean isDragging() {
        return mDragView != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragView != null) {
            // The drag takes this touch here: once intercepted, it does not reach onTouchEvent.
            onSyntheticTouch(ev, true);
            return true;
        }
        if (mTouchLocked) {
            return true;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mScrolling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                mScrolling = true;
                cancelLongPress();
            }
            break;
        }
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchLocked) {
            return true;
        }
        if (mDragView != null) {
            onSyntheticTouch(ev, true);
            return true;
        }
        int width = getWidth();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            scrollTo((int) (mCurrentPage * width + mDownX - ev.getX()), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            float dx = ev.getX() - mDownX;
            if (dx < -width / 4) {
                setCurrentPage(mCurrentPage + 1);
            } else if (dx > width / 4) {
                setCurrentPage(mCurrentPage - 1);
            } else {
                setCurrentPage(mCurrentPage);
            }
            mScrolling = false;
            break;
        }
        return true;
    }

    /**
     * A touch of the drag, real or made up by a page (CellLayout.simulateTouch); the drop happens
     * on ACTION_UP unless drop is false.
     */
    public void onSyntheticTouch(MotionEvent ev, boolean drop) {
        if (mDragView == null) {
            return;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            dragOver(x, y);
        } else if (drop && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragOver(x, y);
            drop(x, y);
        }
    }

    /** The dock for an app over it that it has or has room for, else the current page. */
    private CellLayout targetAt(int y) {
        CellLayout dock = mLauncher.dock;
        Object tag = mDragView.getTag();
        boolean app = tag.getClass() == AppItemInfo.class || tag instanceof DockbarItemInfo;
        return app && y >= dock.getTop() - getTop() && (mDragView.getParent() == dock || !dock.isFull())
                ? dock : getPage(mCurrentPage);
    }

    /** The top of the page or of the dock, in this view. */
    private int topOf(CellLayout target) {
        return target == mLauncher.dock ? target.getTop() - getTop() : target.getTop();
    }

    private void dragOver(int x, int y) {
        int edge = getWidth() / 10;
        boolean inEdge = targetAt(y) != mLauncher.dock && (x < edge || x > getWidth() - edge);
        if (inEdge && !mInEdgeZone) {
            int next = x < edge ? mCurrentPage - 1 : mCurrentPage + 1;
            if (next == getChildCount() && mDragOwner.getCellCount() > 1) {
                mLauncher.addPage();
            }
            if (next >= 0 && next < getChildCount() && !getPage(next).isFull()) {
                mDragOwner.onDragExit(mDragOwner, x, y, mDragView, mDragView.getTag());
                setCurrentPage(next);
                CellLayout target = getPage(next);
                target.moveViewFrom(mDragOwner, mDragView, target.getCellCount());
                mDragOwner = target;
            }
        }
        mInEdgeZone = inEdge;

        CellLayout target = targetAt(y);
        if (target != mDragOwner && !target.isFull()) {
            mDragOwner.onDragExit(mDragOwner, x, y, mDragView, mDragView.getTag());
            target.moveViewFrom(mDragOwner, mDragView, target.getCellCount());
            mDragOwner = target;
        }
        y -= topOf(target);
        target.onDragOver(mDragOwner, x, y, mDragView, mDragView.getTag());
        if (target == mDragOwner) {
            int from = target.getChildIndex(mDragView);
            int to = target.getNearestIndex(x, y);
            boolean pastLast = to >= target.getCellCount();
            if (pastLast) {
                to = target.getCellCount() - 1;
            }
            if (from >= 0 && to != from && (pastLast || (target.mDropHint[1] & 3) != 0)) {
                target.moveChild(from, to);
                target.relayout();
            }
        }
        target.setCellPosition(mDragView, x - mDragView.getWidth() / 2,
                y - mDragView.getHeight() / 2);
    }

    private void drop(int x, int y) {
        CellLayout target = targetAt(y);
        y -= topOf(target);
        BubbleTextView view = mDragView;
        Object info = view.getTag();
        BubbleTextView hover = target.mHoverView;
        if (target != mLauncher.dock && hover != null && hover.isFolding() && !hover.isRepealing()
                && hover.getTag() instanceof AtomItemInfo && info instanceof AtomItemInfo) {
            // An app dropped on an app: the one below becomes a folder, and the dropped one goes in.
            target.handleDropIntoFolder((ItemInfo) hover.getTag(), hover);
            FolderInfo folder = (FolderInfo) hover.getTag();
            folder.addItem((AtomItemInfo) info);
            mDragOwner.removeViewFromGrid(view);
            mDragOwner.relayout();
            hover.applyFolderBitmap();
            mLauncher.refreshOpenFolder();
        } else {
            target.computeDropRect(mDragOwner, view, x, y, true);
        }
        target.onDrop(mDragOwner, x, y, view, info);
        target.onDragExit(mDragOwner, x, y, view, info);
        if (view.getParent() != mDragOwner) {
            mLauncher.refreshOpenFolder();
        }
        mDragView = null;
        savePositions(mDragOwner);
        if (mDragStart != mDragOwner) {
            savePositions(mDragStart);
        }
    }

    /**
     * Stores each icon's page (or the dock) and cell where it differs from its item. An app that
     * went into the dock is stored anew as a DockbarItemInfo, one that left it as an AppItemInfo.
     */
    void savePositions(CellLayout page) {
        boolean inDock = page == mLauncher.dock;
        long container = inDock ? Launcher.CONTAINER_DOCK : -100;
        int screen = inDock ? 0 : indexOfChild(page);
        for (int i = 0; i < page.getCellCount(); i++) {
            View view = page.getViewAt(i);
            ItemInfo item = (ItemInfo) view.getTag();
            if (inDock != item instanceof DockbarItemInfo) {
                item = mLauncher.retype((BubbleTextView) view, inDock ? DockbarItemInfo.class : AppItemInfo.class);
                LauncherModel.addItemToDb(getContext(), item, container, screen, i);
            } else if (item.getContainer() != container || item.getScreen() != screen || item.getPosition() != i) {
                LauncherModel.moveItemInDatabase(getContext(), item, container, screen, i);
            }
        }
    }
}
