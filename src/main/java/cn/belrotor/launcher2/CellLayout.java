/*
 * Lays icon views out in a row-major grid and animates them between cells, acting as both drag
 * source and drop target. getCellRect turns a cell index into the pixel rect that a child's
 * CellLayoutParams x and y are set to, and onLayout applies those values. mChildren keeps grid
 * order apart from the ViewGroup's own child list, so inserts, removals and reorders must update
 * both. Several getters return shared scratch objects that the next call overwrites. beginDrag and
 * endDrag bracket a drag, onDragOver folds a hovered icon, and onDrop adds the dragged item to
 * that folder or snaps it back.
 */
package cn.belrotor.launcher2;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.lib.BitmapPool;

import java.util.Iterator;
import java.util.LinkedList;

import mobi.ralvoto.launcher7pro.R;

public class CellLayout extends ViewGroup implements DropTarget, DragSource {

	/**
	 * Scale used by animateReflow: icons zoom between 1.5x and 1x, and their offsets use (1.5 - 1)
	 * = 0.5 of the cell distance.
	 */
	private static float sScaleFactor = 1.5f;

	/**
	 * When true, animateToGrid returns 0 without moving any child, so relayout does nothing
	 * either.
	 */
	static boolean sAnimationsDisabled = false;

	/**
	 * Picks the direction of animateReflow: true shrinks icons from enlarged to normal, false
	 * grows them outward.
	 */
	static boolean sDefaultAnimateIn = true;

	/**
	 * Shared scratch rect returned by getCellRect and computeDropRect and reused for hit tests in
	 * onInterceptTouchEvent; read it before the next such call.
	 */
	protected final Rect mHitRect = new Rect();

	/**
	 * Single CellTag reused for every touch and installed as this view's tag by
	 * onInterceptTouchEvent.
	 */
	private final CellTag mTagState = new CellTag();

	/**
	 * Scratch array returned by getViewPosition and also filled by getLocationOnScreen in
	 * onLayout.
	 */
	int[] mTempLocation = new int[2];

	/**
	 * Scratch array returned by both getCellOrigin and getCellCoords, so a call to one overwrites
	 * the other's result.
	 */
	int[] mTempCell = new int[2];

	/**
	 * Set when an ACTION_DOWN hits no child; getTagInfo clears it once the tag is valid again.
	 */
	private boolean mHitMissed;

	private boolean mHasTouchTarget = false;

	private final WallpaperManager mWallpaperManager;

	/**
	 * True between beginDrag and endDrag; while set, reflow and grid animations go through
	 * BubbleTextView.playAnimation instead of startAnimation.
	 */
	private boolean mDeferAnimations = false;

	protected boolean mDragActive = false;

	protected RectF mTempRectF = new RectF();

	/**
	 * Icon under the drag that has been asked to fold; cleared by releaseHoverIcon.
	 */
	protected BubbleTextView mHoverView;

	protected Matrix mMatrix = new Matrix();

	/**
	 * Slot 0 is the cell index last seen by onDragOver; slot 1 holds bit flags 1 (left edge), 2
	 * (right edge) and 4 (centre), reset to 0 whenever the cell changes.
	 */
	protected int[] mDropHint = new int[2];

	protected Rect mTempBounds = new Rect();

	protected int mInitialColumns;

	protected int mInitialRows;

	/**
	 * Cell stride: the distance between neighbouring cell origins, set from the layout spec's
	 * width and height.
	 */
	protected int mCellWidth;

	protected int mCellHeight;

	/**
	 * Size each child is measured and laid out at, which can be smaller than the stride.
	 */
	protected int mCellPixelWidth = 64;

	protected int mCellPixelHeight = 64;

	protected int mLeftPadding;

	protected int mGap = 10;

	protected int mColumns = 4;

	protected int mRows = 4;

	/**
	 * Maximum number of grid children; addViewAndEvict pushes the last one out once the count
	 * exceeds it.
	 */
	protected int mCapacity = 0;

	protected int mWidthPadding = 0;

	protected int mHeightPadding = 0;

	/**
	 * Views in grid order: a view's position in this list is its cell index. It can differ from
	 * the ViewGroup child order, which follows addView calls.
	 */
	protected LinkedList mChildren = new LinkedList();

	/**
	 * Ticked from dispatchDraw while a drag is active with hardware acceleration flagged.
	 */
	private PulseAnimation mPulseAnimation = new PulseAnimation(this, 0, 0, 0, 0);

	/**
	 * Folder built by handleDropIntoFolder and consumed by the next onDrop, which clears it.
	 */
	protected FolderInfo mFolderInfo;

	protected int mTopPadding;

	protected String mDefaultFolderName;

	@Override
	public Object getTag() {
		return getTagInfo();
	}

	public CellLayout(Context context, AttributeSet attrs, int defStyle) {
		// The WallpaperManager is used by onLayout to report drop positions to the wallpaper.
		super(context, attrs, defStyle);
		setAlwaysDrawnWithCacheEnabled(false);

		mWallpaperManager = WallpaperManager.getInstance(getContext());
		mDefaultFolderName = context.getResources().getString(R.string.default_folder_name);
	}

	public CellLayout(Context context) {
		this(context, null);
	}

	public CellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * setGridSize runs before setConfig. Because no children exist yet, it only records the sizes
	 * and requests no layout.
	 */
	public CellLayout(Context context, int capacity, int columns, int rows, LayoutSpec layoutSpec) {
		this(context);
		mInitialColumns = columns;
		mInitialRows = rows;

		setGridSize(capacity, columns, rows);

		setConfig(layoutSpec);
	}

	/**
	 * Changes nothing when all three values already match; otherwise it requests a layout only if
	 * children are already present to move.
	 */
	void setGridSize(int capacity, int columns, int rows) {
		if ((mCapacity != capacity) || (mColumns != columns) || (mRows != rows)) {
			mCapacity = capacity;
			mColumns = columns;
			mRows = rows;
			if (getChildCount() > 0) {
				requestLayout();
			}
		}
	}

	/**
	 * Copies the spec into the geometry fields and sizes the bitmap pool to the stride minus the
	 * gaps; for example, width 100 with columnGap 20 gives 80-pixel-wide bitmaps.
	 */
	void setConfig(LayoutSpec layoutSpec) {

		mCellWidth = layoutSpec.width;
		mCellHeight = layoutSpec.height;
		mCellPixelWidth = layoutSpec.slotWidth;
		mCellPixelHeight = layoutSpec.slotHeight;
		mGap = layoutSpec.labelOffset;

		mWidthPadding = layoutSpec.columnGap;
		mHeightPadding = layoutSpec.rowGap;
		mLeftPadding = layoutSpec.offsetX;
		mTopPadding = layoutSpec.offsetY;

		BitmapPool.configure(mCellWidth - mWidthPadding, mCellHeight - mHeightPadding,
				Bitmap.Config.ARGB_8888);

	}

	/**
	 * Row-major mapping: with 4 columns, index 6 is column 2, row 1, so left = mLeftPadding + 2 *
	 * mCellWidth. The rect spans the child pixel size, not the full stride, and is mHitRect.
	 */
	Rect getCellRect(int index) {
		Rect r = mHitRect;
		int cellIndexX = index % mColumns;
		int cellIndexY = index / mColumns;
		int cellX = mLeftPadding + mCellWidth * cellIndexX;
		int cellY = mTopPadding + mCellHeight * cellIndexY;
		r.set(cellX, cellY, cellX + mCellPixelWidth, cellY + mCellPixelHeight);
		return r;
	}

	/**
	 * Same top-left corner as getCellRect, but returned in mTempCell.
	 */
	public int[] getCellOrigin(int index) {
		int[] origin = mTempCell;
		origin[0] = index % mColumns * mCellWidth + mLeftPadding;
		origin[1] = index / mColumns * mCellHeight + mTopPadding;
		return origin;
	}

	public int[] getCellCoords(int index) {
		int[] coords = mTempCell;
		coords[0] = index % mColumns;
		coords[1] = index / mColumns;
		return coords;
	}

	/**
	 * Returns -1 outside the padded grid area. With mLeftPadding 10, mCellWidth 100 and 4 columns,
	 * x = 250 gives offset 240 and column 2. The bounds use mRows, so the result can exceed the
	 * current child count.
	 */
	int getCellIndexAt(final int x, final int y) {
		final int left = x - mLeftPadding;
		final int top = y - mTopPadding;
		return (left < 0 || top < 0 || left >= mColumns * mCellWidth
				|| top >= mRows * mCellHeight) ? -1 : left / mCellWidth
				+ top / mCellHeight * mColumns;
	}

	/**
	 * Integer division truncates toward zero, so small negative offsets still map to column 0. The
	 * row is folded in only when y >= 0. The clamp allows getCellCount(), one past the last child;
	 * with 3 children, a point beyond the end returns 3, where getViewAt yields null.
	 */
	int getNearestIndex(final int x, final int y) {

		int column = (x - mLeftPadding) / mCellWidth;
		int row = (y - mTopPadding) / mCellHeight;

		if (y >= 0) {
			column = column + row * mColumns;
		}

		if (column < 0) {
			column = 0;
		} else if (column > getCellCount()) {
			column = getCellCount();
		}

		return column;
	}

	/**
	 * Returns -1 when the view is not in the grid list.
	 */
	public int getChildIndex(View child) {
		return mChildren.indexOf(child);
	}

	public View getViewAt(int index) {
		return (index < 0 || index >= mChildren.size()) ? null : (View) mChildren
				.get(index);
	}

	/**
	 * lp.x and lp.y are the top-left corner onLayout uses. Missing params are replaced before
	 * assignment, and requestLayout makes the move take effect.
	 */
	void setCellPosition(View child, int x, int y) {
		CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
		if (lp == null || !(lp instanceof CellLayoutParams)) {
			lp = new CellLayoutParams(0, 1, 1);
			child.setLayoutParams(lp);
		}
		lp.x = x;
		lp.y = y;
		child.requestLayout();
	}

	/**
	 * The view must carry CellLayoutParams; the result is mTempLocation.
	 */
	public int[] getViewPosition(View v) {
		int[] position = mTempLocation;
		CellLayoutParams lp = (CellLayoutParams) v.getLayoutParams();
		position[0] = lp.x;
		position[1] = lp.y;
		return position;
	}

	/**
	 * A negative index counts from the end: with 5 children, -1 appends at 5 and -2 inserts at 4.
	 * Any index still out of range appends.
	 */
	private void insertViewAt(View child, int index, boolean animate) {
		int childCount = mChildren.size();
		index = index < 0 ? childCount + 1 + index : index;
		if (index < 0 || index > childCount) {
			index = childCount;
		}

		if (child.getLayoutParams() != null) {
			((CellLayoutParams) child.getLayoutParams()).index = index;
		}

		// super.addView adds the view at the end of the ViewGroup order, whatever its grid index.
		super.addView(child);

		// With animate set, the new view is placed on its cell before relayout, so it does not
		// slide. Only the views it pushed along move.
		if (animate) {
			Rect target = getCellRect(index);
			setCellPosition(child, target.left, target.top);
		}

		// The list insert must come before relayout, so animateToGrid sees the shifted indices.
		mChildren.add(index, child);
		relayout();
	}

	/**
	 * After insertion, the view is parked at the right edge of the last capacity cell, off the
	 * grid, until a later relayout or realignChildren moves it into its cell.
	 */
	protected void appendView(View child, int index) {
		insertViewAt(child, index, false);
		Rect target = getCellRect(mCapacity - 1);
		setCellPosition(child, target.right, target.top);
	}

	void addViewAt(View child, int index, boolean animate) {
		insertViewAt(child, index, animate);
	}

	/**
	 * The source is reflowed first so its gap closes. The view is then inserted here with animate
	 * set, so it lands directly on cell "to".
	 */
	protected void moveViewFrom(CellLayout fromCellLayout, View child, int to) {
		fromCellLayout.removeViewFromGrid(child);
		fromCellLayout.relayout();

		addViewAt(child, to, true);
		relayout();
	}

	/**
	 * The event is obtained as ACTION_UP and switched to ACTION_MOVE at (x, y) before dispatch.
	 * The parent must be a Workspace, and the event goes back to the pool afterwards.
	 */
	protected void simulateTouch(int x, int y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 1);
		event.setAction(MotionEvent.ACTION_MOVE);
		event.setLocation(x, y);
		Workspace workspace = (Workspace) getParent();
		workspace.onSyntheticTouch(event, false);
		event.recycle();
	}

	/**
	 * At most one view is evicted per call: the last in grid order. It is returned so the caller
	 * can place it elsewhere; the result is null when still within capacity.
	 */
	public View addViewAndEvict(View child, int index, boolean animate) {
		insertViewAt(child, index, animate);

		View evicted = null;
		if (mChildren.size() > mCapacity) {
			evicted = (View) mChildren.removeLast();
			// The animation is cleared before removal so the ViewGroup does not keep drawing the
			// removed view as a disappearing child.
			evicted.clearAnimation();
			removeView(evicted);
		}
		return evicted;
	}

	/**
	 * Always returns true, even if the child was not in mChildren. The child's params must be
	 * CellLayoutParams because moved is set on them.
	 */
	boolean removeViewFromGrid(View child) {
		if (mChildren.remove(child)) {

		}
		// Clearing before removeView stops the ViewGroup from keeping the view on screen while an
		// animation runs.
		child.clearAnimation();
		removeView(child);

		CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
		lp.moved = true;
		return true;
	}

	void removeAllCells() {
		// Both child lists are cleared together so they stay in step.
		removeAllViews();
		mChildren.clear();
	}

	public boolean isFull() {
		return mChildren.size() >= mCapacity;
	}

	public int getCellCount() {
		return mChildren.size();
	}

	protected static float sDefaultScale = 1;

	static final int getAnimationDuration() {
		// 400 ms from Ice Cream Sandwich on, 300 ms below it, judged by ApiLevel.current().
		return ApiLevel.current() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 400 : 300;
	}

	/**
	 * Column in slot 0 and row in slot 1 of the cell that reflow radiates from. -1 in slot 0 means
	 * unset, and animateReflow resets it to -1 after each run.
	 */
	protected int[] mResumeCell = { -1, -1 };

	/**
	 * The arguments arrive as row then column and are stored swapped, column in slot 0. The
	 * direction values are copied, not referenced.
	 */
	public void setResumeInfos(int row, int col, int[] resumeDirection) {
		mResumeCell[1] = row;
		mResumeCell[0] = col;

		mResumeDirection[0] = resumeDirection[0];
		mResumeDirection[1] = resumeDirection[1];
	}

	/**
	 * Records the view's cell as the resume cell and classifies each axis: 0 at the first column
	 * or row, 2 at the last, 1 in between. With 4 columns, column 3 gives 2. The column test
	 * checks the first column first, while the row test checks the last row first. The result is
	 * mTempCell.
	 */
	public int[] getCellCoordsOf(View target) {
		int index = getChildIndex(target);
		if (index < 0)
			return null;
		int[] cellCoords = getCellCoords(index);
		mResumeCell[0] = cellCoords[0];
		mResumeCell[1] = cellCoords[1];

		if (mResumeCell[0] == 0) {
			mResumeDirection[0] = 0;
		} else if (mResumeCell[0] == mColumns - 1) {
			mResumeDirection[0] = 2;
		} else {
			mResumeDirection[0] = 1;
		}

		if (mResumeCell[1] == mRows - 1) {
			mResumeDirection[1] = 2;
		} else if (mResumeCell[1] == 0) {
			mResumeDirection[1] = 0;
		} else {
			mResumeDirection[1] = 1;
		}

		return cellCoords;
	}

	/**
	 * Maps a direction code to a pivot fraction of the cell: 0 gives 0, 2 gives 1, and anything
	 * else gives 0.5.
	 */
	private static float getFractionFor(int direction) {
		float fraction = 0.5f;
		switch (direction) {
		case 0:
			fraction = 0f;
			break;
		case 2:
			fraction = 1f;
			break;
		}
		return fraction;
	}

	/**
	 * Per-axis direction codes (0, 1, 2) for the resume cell, used as the fallback in
	 * computeDirection.
	 */
	public int[] mResumeDirection = { 0, 0 };

	/**
	 * A cell right of or below the origin gets 0 (pivot at its left or top edge). A cell left of
	 * or above it gets 2 (pivot at its far edge), so scaling grows each icon away from the origin.
	 * Cells on the origin's column or row reuse mResumeDirection.
	 */
	private void computeDirection(int[] cellXY, int[] origin, int[] direction) {

		if (cellXY[0] > origin[0]) {
			direction[0] = 0;
		} else if (cellXY[0] < origin[0]) {
			direction[0] = 2;
		} else {
			direction[0] = mResumeDirection[0];
		}

		if (cellXY[1] > origin[1]) {
			direction[1] = 0;
		} else if (cellXY[1] < origin[1]) {
			direction[1] = 2;
		} else {
			direction[1] = mResumeDirection[1];
		}
	}

	/**
	 * Each visible icon gets a scale plus a FoldAnimation, or an UnfoldAnimation when zooming out,
	 * that starts at the icon's cell centre shifted by topMargin. The same listener is attached to
	 * every set, so it fires once per animated icon.
	 */
	void animateSpread(float x, float y, int groupHeight, int topMargin, boolean zoomOut,
			Animation.AnimationListener listener) {

		int itemCount = getCellCount();
		int duration = getAnimationDuration();
		for (int index = 0; index < itemCount; index++) {

			View item = getViewAt(index);

			if (item instanceof BubbleTextView && item.getVisibility() == View.VISIBLE) {

				int[] coords = getCellCoords(index);
				int fromX = mCellWidth / 2 + mLeftPadding + coords[0] * mCellWidth;
				int fromY = mCellHeight / 2 + mTopPadding + coords[1]
						* mCellHeight + topMargin;

				Animation fold = new FoldAnimation(x, y, IconGridLayout.screenWidth / 2,
						IconGridLayout.screenHeight / 2, IconGridLayout.iconSize, IconGridLayout.screenWidth, fromX,
						fromY);
				// Zoom factor from the shared IconGridLayout sizes; for example, screenWidth 480
				// and iconSize 96 give (480 - 96) / 96 = 4.
				float factor = (IconGridLayout.screenWidth - IconGridLayout.iconSize)
						/ IconGridLayout.iconSize;
				ScaleAnimation zoom = new ScaleAnimation(1, factor, 1, factor, mCellWidth / 2,
						mCellHeight / 2);

				if (zoomOut) {
					fold = new UnfoldAnimation(x, y, IconGridLayout.screenWidth / 2,
							IconGridLayout.screenHeight / 2, IconGridLayout.iconSize,
							IconGridLayout.screenWidth, fromX, fromY);
					zoom = new ScaleAnimation(factor, 1, factor, 1, mCellWidth / 2, mCellHeight / 2);
				}

				AnimationSet animation = new AnimationSet(true);
				animation.addAnimation(zoom);
				animation.addAnimation(fold);
				animation.setDuration(duration);
				animation.setAnimationListener(listener);

				item.startAnimation(animation);

			}

		}
	}

	/**
	 * Reorders children first so list indices match on-screen cells. Each visible icon is then
	 * offset from the resume cell by half the cell distance and scaled by sScaleFactor. With
	 * resume cell (1,1), an icon at (3,1) and mCellWidth 100, xOffset = 2 * 100 * 0.5 = 100,
	 * yOffset = 0.
	 */
	void animateReflow() {
		boolean animateIn = sDefaultAnimateIn;
		int itemCount = getCellCount();
		if (mResumeCell[0] < 0) {
			computeResumeCell();
		}

		int duration = getAnimationDuration();

		reorderChildren();
		int[] direction = new int[2];
		for (int index = 0; index < itemCount; index++) {

			View item = getViewAt(index);

			if (item instanceof BubbleTextView && item.getVisibility() == View.VISIBLE) {

				BubbleTextView child = (BubbleTextView) item;

				int[] coords = getCellCoords(index);
				float xOffset = (float) (coords[0] - mResumeCell[0]) * mCellWidth
						* (sScaleFactor - 1);
				float yOffset = (float) (coords[1] - mResumeCell[1]) * mCellHeight
						* (sScaleFactor - 1);
				float pivotX;
				float pivotY;

				computeDirection(coords, mResumeCell, direction);
				pivotX = getFractionFor(direction[0]) * mCellWidth;
				pivotY = getFractionFor(direction[1]) * mCellHeight;

				AnimationSet bounce = new AnimationSet(true);
				Animation trans = null;
				Animation zoom = null;

				if (animateIn) {
					// The resume cell itself has zero offset, so it only scales.
					if (xOffset != 0 || yOffset != 0) {
						trans = new TranslateAnimation(xOffset, 0, yOffset, 0);
					}
					zoom = new ScaleAnimation(sScaleFactor, 1f, sScaleFactor, 1f, pivotX, pivotY);

				} else {

					if (xOffset != 0 || yOffset != 0) {
						trans = new TranslateAnimation(0, xOffset, 0, yOffset);
					}
					zoom = new ScaleAnimation(1f, sScaleFactor, 1f, sScaleFactor, pivotX, pivotY);
				}

				if (trans != null) {
					bounce.addAnimation(trans);
				}
				bounce.addAnimation(zoom);
				bounce.setDuration(duration);

				if (mDeferAnimations) {
					child.playAnimation(bounce);
				} else {
					child.startAnimation(bounce);
				}

			}

		}
		// Clearing the column makes the next reflow fall back to computeResumeCell unless
		// setResumeInfos or getCellCoordsOf sets it again.
		mResumeCell[0] = -1;
	}

	/**
	 * Uses IconGridLayout's global column and row counts, not this layout's. For 4 columns and 5
	 * rows, middle = 10, giving column 2, row 2. Both directions become 1, a centre pivot on
	 * matching axes.
	 */
	protected void computeResumeCell() {
		int[] xy = new int[2];
		int middle = (IconGridLayout.columnCount * IconGridLayout.rowCount) / 2;

		xy[0] = middle % IconGridLayout.columnCount;
		xy[1] = middle / IconGridLayout.columnCount;

		mResumeCell[0] = xy[0];
		mResumeCell[1] = xy[1];
		mResumeDirection[0] = mResumeDirection[1] = 1;
	}

	/**
	 * Moves every icon whose lp position differs from its cell rect at once. When animated and not
	 * GONE, it plays a 200 ms translate from the old spot, each one starting 40 ms after the
	 * previous; the third moved icon starts at 80 ms. Returns how many were animated. Icons
	 * already in place are skipped.
	 */
	int animateToGrid(boolean animated) {
		int animations = 0;

		if (sAnimationsDisabled)
			return 0;

		int delay = 0;

		int itemCount = getCellCount();
		for (int index = 0; index < itemCount; index++) {

			if (getViewAt(index) instanceof BubbleTextView) {
				BubbleTextView child = (BubbleTextView) getViewAt(index);
				int[] position = getViewPosition(child);
				Rect target = getCellRect(index);

				if (position[0] == target.left && position[1] == target.top)
					continue;

				final int toX = target.left;
				final int toY = target.top;
				final int fromX = position[0];
				final int fromY = position[1];

				setCellPosition(child, toX, toY);
				((CellLayoutParams) child.getLayoutParams()).moved = true;

				if (animated && child.getVisibility() != View.GONE) {

					TranslateAnimation animation = new TranslateAnimation(fromX - toX, 0, fromY
							- toY, 0);
					animation.setDuration(200);
					animation.setStartOffset(delay);

					if (mDeferAnimations) {
						child.playAnimation(animation);
					} else {
						child.startAnimation(animation);
					}

					delay += 40;
					animations++;
				}

			}
		}
		return animations;
	}

	public int relayout() {
		return animateToGrid(true);
	}

	/**
	 * Snaps icons to their cells with no animation and without setting the moved flag.
	 */
	void realignChildren() {
		int itemCount = getCellCount();
		for (int index = 0; index < itemCount; index++) {
			View item = getViewAt(index);

			if (item instanceof BubbleTextView) {
				Rect targetRect = getCellRect(index);

				setCellPosition(item, targetRect.left, targetRect.top);

			}
		}
	}

	/**
	 * Only reorders the list; views stay put until the next relayout. Removal happens first, so
	 * "to" indexes the shortened list: moving 0 to 2 in [A,B,C,D] gives [B,C,A,D]. An index past
	 * the end appends.
	 */
	void moveChild(int from, int to) {
		View v = (View) mChildren.get(from);
		mChildren.remove(v);

		if (to >= mChildren.size()) {
			mChildren.addLast(v);
		} else {
			mChildren.add(to, v);
		}

	}

	/**
	 * Invalidates only visible icons whose current bitmap is null.
	 */
	public void invalidateIcons() {
		int itemCount = getCellCount();
		for (int index = 0; index < itemCount; index++) {

			View item = getViewAt(index);

			if (item != null && item instanceof BubbleTextView) {
				if (item.getVisibility() == View.VISIBLE) {
					BubbleTextView bubbleTextView = (BubbleTextView) item;
					Bitmap bitmap = bubbleTextView.getCurrentBitmap();

					if (bitmap == null) {
						bubbleTextView.invalidate();
					}
				}
			}
		}
	}
	
	
	/**
	 * Unlike invalidateIcons, this ignores visibility and acts on any icon that has a current
	 * bitmap.
	 */
	public void destroyIconCaches() {
		int itemCount = getCellCount();
		for (int index = 0; index < itemCount; index++) {

			View item = getViewAt(index);

			if (item != null && item instanceof BubbleTextView) {
				BubbleTextView bubbleTextView = (BubbleTextView) item;
				if (bubbleTextView.getCurrentBitmap() != null) {
					bubbleTextView.destroyDrawingCache();
				}

			}
		}
	}

	/**
	 * Shake values cycle 0, 1, 2 by grid index, so neighbouring icons get different values. The
	 * pulse starts only when hardware acceleration is flagged.
	 */
	public void beginDrag() {

		if (!mDeferAnimations){
			mDeferAnimations = true;
		}

		int itemCount = getCellCount();
		for (int index = 0; index < itemCount; index++) {

			View item = getViewAt(index);

			if (item != null && item instanceof BubbleTextView && item.getVisibility() == View.VISIBLE) {
				((BubbleTextView)item).startShake(index % 3);
			}

		}

		if (Launcher.hardwareAccelFlag) {
			startPulse();
		}

		mDragActive = true;
	}

	/**
	 * Does nothing unless beginDrag ran. Every icon, visible or not, is told to stop animating.
	 */
	public void endDrag() {
		if (mDragActive) {

			if (mDeferAnimations) {
				mDeferAnimations = false;
			}

			int itemCount = getCellCount();
			for (int index = 0; index < itemCount; index++) {

				View item = getViewAt(index);

				if (item != null && item instanceof BubbleTextView) {
					((BubbleTextView)item).stopAnimating();
				}

			}
			if (Launcher.hardwareAccelFlag) {
				onDragStopped();
			}
			mDragActive = false;

		}
	}

	/**
	 * The two modes split visible icons by the top edge: below draws tops greater than "top",
	 * otherwise tops at or above it. Calling both draws each icon once, in grid order.
	 */
	public void drawChildrenByTop(Canvas canvas, final int top, boolean isBelow, final int alpha) {

		Iterator it = mChildren.iterator();
		if (isBelow) {
			while (it.hasNext()) {
				final View child = (View) it.next();
				if (child.getVisibility() == View.VISIBLE) {
					if (child instanceof BubbleTextView) {
						if (child.getTop() > top) {
							((BubbleTextView) child).drawWithAlpha(canvas, alpha);
						}
					}
				}
			}
		} else {
			while (it.hasNext()) {
				final View child = (View) it.next();

				if (child.getVisibility() == View.VISIBLE) {

					if (child instanceof BubbleTextView) {

						if (child.getTop() <= top) {
							((BubbleTextView) child).drawWithAlpha(canvas, alpha);
						}
					}
				}
			}
		}
	}

	public void drawChildren(Canvas canvas, final int alpha) {

		for (Iterator it = mChildren.iterator(); it.hasNext();) {
			final View child = (View) it.next();
			if (child.getVisibility() == View.VISIBLE) {
				if (child instanceof BubbleTextView) {
					((BubbleTextView) child).drawWithAlpha(canvas, alpha);
				}
			}
		}

	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// While a drag is active, advances the pulse by wall-clock time and posts another redraw
		// as long as it reports more frames, keeping the pulse going.
		if (Launcher.hardwareAccelFlag) {
			if (mDragActive) {
				if (mPulseAnimation.getTransformation(System.currentTimeMillis(), null)) {
					postInvalidate();
				}

			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();

		// Cancel long press for all children
		final int count = getChildCount();
		// Propagates to every ViewGroup child, including ones not in the grid list.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.cancelLongPress();
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		if (child != null) {
			Rect r = new Rect();
			child.getDrawingRect(r);
			requestRectangleOnScreen(r);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

	}

	/**
	 * Never intercepts; it only records which child is under the finger. Children are searched
	 * from last to first, the top of the drawing order, and invisible children still count while
	 * an animation is attached. The recorded index is the lp.index stored at insertion.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final CellTag cellInfo = mTagState;

		if (action == MotionEvent.ACTION_DOWN) {
			final Rect frame = mHitRect;
			final int x = (int) ev.getX() + getScrollX();
			final int y = (int) ev.getY() + getScrollY();
			final int count = getChildCount();
			boolean found = false;
			for (int i = count - 1; i >= 0; i--) {
				final View child = getChildAt(i);
				if ((child.getVisibility() == VISIBLE || child.getAnimation() != null)) {
					child.getHitRect(frame);
					if (frame.contains(x, y)) {
						final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
						found = true;

						cellInfo.cell = child;
						cellInfo.cellIndex = lp.index;
						cellInfo.valid = true;
						mHitMissed = false;
						break;
					}
				}
			}

			// A miss clears the cell and validity but leaves cellIndex from the previous hit.
			if (!(mHasTouchTarget = found)) {
				cellInfo.cell = null;
				mHitMissed = true;
				cellInfo.valid = false;
			}
			setTag(cellInfo);
		} else if (action == MotionEvent.ACTION_UP) {
			cellInfo.cell = null;
			cellInfo.cellIndex = -1;
			cellInfo.valid = false;
			mHitMissed = false;
			setTag(cellInfo);
		}
		return false;
	}

	/**
	 * In landscape the launcher's row count becomes the number of cells per row. These static
	 * helpers ignore the instance's mColumns.
	 */
	public static int getCellsPerRow() {
		return Launcher.isPortrait() ? Launcher.iconColumns : Launcher.iconRows;
	}

	/**
	 * With 4 cells per row, column 1 and row 2 give index 9.
	 */
	public static int cellToIndex(int col, int row) {
		return getCellsPerRow() * row + col;
	}

	public static int getColumnOf(int index) {
		return index % getCellsPerRow();
	}

	public static int getRowOf(int index) {
		return index / getCellsPerRow();
	}

	public CellTag getTagState() {
		return mTagState;
	}

	/**
	 * Rebuilds mChildren so each view's list index is the cell under its lp position. The scan
	 * stops at the first in-range mismatch; out-of-range positions alone do not trigger a rebuild.
	 */
	public void reorderChildren() {
		boolean changed = false;
		/* detect change */
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			int idx = getChildIndex(v);
			int[] xy = getViewPosition(v);
			int x = xy[0];
			int y = xy[1];
			int realIdx = getCellIndexAt(x, y);

			if (realIdx != idx) {
				if (realIdx < 0 || realIdx >= getChildCount()) {
					continue;
				}
				changed = true;
				break;
			}
		}
		if (!changed)
			return;

		/* create new child list */
		mChildren.clear();
		// The list is pre-filled with one null slot per ViewGroup child, so views can be set by
		// cell index.
		for (int i = 0; i < getChildCount(); ++i) {
			mChildren.add(i, null);
		}
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			int[] xy = getViewPosition(v);
			int x = xy[0];
			int y = xy[1];
			int idx = getCellIndexAt(x, y);
			// Positions outside the grid or past the child count fall back to cell 0.
			if (idx < 0 || idx >= getChildCount()) {
				idx = 0;
			}

			// On a collision, the view is placed in the first empty slot. Children are walked in
			// ViewGroup order, so the earlier-added view keeps the contested cell.
			if (mChildren.get(idx) != null) {
				// find another position
				for (int j = 0; j < getChildCount(); ++j) {
					if (mChildren.get(j) == null) {
						mChildren.set(j, v);
						xy = getCellOrigin(j);
						x = xy[0];
						y = xy[1];
						setCellPosition(v, x, y);
						break;
					}
				}
				continue;
			}

			mChildren.set(idx, v);
			xy = getCellOrigin(idx);
			x = xy[0];
			y = xy[1];
			setCellPosition(v, x, y);
		}

		// remove null objects
		for (int i = 0; i < mChildren.size(); ++i) {
			if (mChildren.get(i) == null) {
				mChildren.remove(i);
			}
		}
		invalidate();
	}

	public CellTag getTagInfo() {
		// The tag must be a CellTag. A valid tag clears the miss flag left by a missed
		// ACTION_DOWN.
		final CellTag cellInfo = (CellTag) super.getTag();
		if (mHitMissed && cellInfo.valid) {
			mHitMissed = false;
		}
		return cellInfo;
	}

	int getCellHeight() {
		return mCellHeight;
	}

	/**
	 * Hook for subclasses; returning true makes onMeasure move each child to the origin of its
	 * ItemInfo position.
	 */
	protected boolean shouldRelayout(int w, int h) {
		return false;
	}

	/**
	 * Each child's tag is cast to ItemInfo. Each child is measured at exactly the cell pixel size,
	 * and its drawing cache is discarded when that size changes so it is not drawn stale. This
	 * layout takes the spec sizes whatever their mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		final int count = getChildCount();

		boolean needsRelayout = shouldRelayout(widthSpecSize, heightSpecSize);

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			ItemInfo itemInfo = (ItemInfo) child.getTag();

			if (needsRelayout) {
				int pos = itemInfo.getPosition();
				int[] xy = getCellOrigin(pos);
				lp.x = xy[0];
				lp.y = xy[1];
			}

			if (lp.width != mCellPixelWidth || lp.height != mCellPixelHeight) {

				child.destroyDrawingCache();
				child.invalidate();
			}
			lp.width = mCellPixelWidth;
			lp.height = mCellPixelHeight;

			int childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);

			child.measure(childWidthSpec, childHeightSpec);
		}

		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				final int childLeft = lp.x;
				final int childTop = lp.y;
				child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);

				// The dropped flag is cleared first so the wallpaper drop command fires once. It
				// is sent at the child's centre in screen coordinates.
				if (lp.dropped) {
					lp.dropped = false;
					getLocationOnScreen(mTempLocation);
					mWallpaperManager.sendWallpaperCommand(getWindowToken(), WallpaperManager.COMMAND_DROP,
							childLeft + mTempLocation[0] + lp.width / 2, childTop
									+ mTempLocation[1] + lp.height / 2, 0, null);

				}
			}
		}
	}

	@Override
	protected void setChildrenDrawingCacheEnabled(boolean enabled) {
	}

	@Override
	protected void setChildrenDrawnWithCacheEnabled(boolean enabled) {
		super.setChildrenDrawnWithCacheEnabled(enabled);
	}

	/**
	 * The child must carry CellLayoutParams.
	 */
	public void markChildDirty(View child) {
		CellLayoutParams childLp = (CellLayoutParams) child.getLayoutParams();
		childLp.dirty = true;
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new CellLayoutParams(getContext(), attrs);
	}

	/**
	 * Rejecting other params makes addView pass them through generateLayoutParams(p), so every
	 * child ends up with CellLayoutParams even when added without them.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof CellLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new CellLayoutParams(p);
	}

	/**
	 * A 200 ms pulse repeats forever in reverse. postInvalidate starts the redraw loop that
	 * dispatchDraw keeps alive.
	 */
	public void startPulse() {
		mPulseAnimation.setDuration(200);
		mPulseAnimation.setRepeatCount(Animation.INFINITE);
		mPulseAnimation.setRepeatMode(Animation.REVERSE);
		mPulseAnimation.startNow();
		postInvalidate();
	}

	/**
	 * Hook called by endDrag when hardware acceleration is flagged; empty here.
	 */
	public void onDragStopped() {
	}

	public boolean hasTouchTarget() {
		return mHasTouchTarget;
	}

	/**
	 * Shrinks to 20% around the centre while fading to 0.1 alpha. fillAfter keeps the end state
	 * after the set finishes, and passing false to AnimationSet lets each child keep its own
	 * interpolator.
	 */
	public void animateShrink(BubbleTextView view, int duration) {

		AnimationSet as = new AnimationSet(false);
		as.setDuration(duration);
		as.setFillAfter(true);
		final ScaleAnimation shrink = new ScaleAnimation(1, 0.2f, 1, 0.2f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shrink.setDuration(duration);
		shrink.setFillAfter(true);
		as.addAnimation(shrink);
		final AlphaAnimation fade = new AlphaAnimation(1, 0.1f);
		fade.setDuration(duration);
		fade.setFillAfter(true);
		as.addAnimation(fade);

		view.startAnimation(as);

	}

	@Override
	public void getDragOrigin(View v, int[] xy) {
		// Centre of the view in this layout's coordinates.
		xy[0] = v.getLeft() + v.getWidth() / 2;
		xy[1] = v.getTop() + v.getHeight() / 2;
	}

	@Override
	public Rect computeDropRect(DropTarget source, final View view, int x, int y, boolean isWithin) {

		Rect r = mHitRect;
		final CellLayout c = (CellLayout) source;
		// The index comes from the source layout's geometry, but the hovered view is looked up in
		// this layout.
		int cellIndex = c.getNearestIndex(x, y);
		BubbleTextView hoverView = (BubbleTextView) getViewAt(cellIndex);

		if (hoverView != null && hoverView.isFolding() && !hoverView.isRepealing()) {
			// A plain icon counts as one slot. A folder counts its items, which choose the preview
			// offset.
			int slots = 1;
			if (hoverView.getTag() instanceof FolderInfo) {
				slots = ((FolderInfo) hoverView.getTag()).getItemCount();
			}
			
			if (slots < FolderInfo.MAX_ITEMS) {
				int[] xy = FolderInfo.getPreviewOffset(slots);
				Rect bound = hoverView.getIconBounds();
				CellLayout vg = (CellLayout) hoverView.getParent();

				int left = hoverView.getLeft() + bound.left - hoverView.getScrollX() + xy[0];
				int top = hoverView.getTop() + bound.top - hoverView.getScrollY() + vg.getTop()
						+ xy[1];

				// Right and bottom of -1 mark this as a point inside the folder preview, not a
				// full cell rect.
				r.set(left, top, -1, -1);
				hoverView.startExpandAnimation(1f, 0.2f, null);
			} else {
				// Without room, the rect is the source cell so the icon snaps back. It is empty if
				// the source does not own the view.
				int fromIndex = c.getChildIndex(view);
				if (fromIndex == -1) {
					r.set(0, 0, 0, 0);
				} else {
					r = c.getCellRect(fromIndex);
				}
			}
			
		} else {
			int fromIndex = c.getChildIndex(view);
			if (fromIndex == -1) {
				r.set(0, 0, 0, 0);
			} else {
				r = c.getCellRect(fromIndex);
			}
		}

		return r;
	}

	/**
	 * With mFolderInfo set, a drop back onto this layout with a one-item folder turns that folder
	 * back into its single item. Otherwise the view goes into a folding folder with room, or snaps
	 * back to its source cell and resumes shaking. Throws if source does not own the view.
	 */
	@Override
	public void onDrop(DropTarget source, int x, int y, final View view, Object dragInfo) {
		Workspace workspace;
		CellLayout c;

		if (mFolderInfo != null) {
			workspace = (Workspace) getParent();
			Launcher launcher = workspace.getLauncher();
			LauncherModel launcherModel = launcher.getLauncherModel();
			// Only a drop back onto this same layout, with a folder of exactly one item, unwraps
			// it. The item takes over the folder's screen and position before being placed.
			if (this == source && mFolderInfo.getItemCount() == 1) {
				AtomItemInfo info = mFolderInfo.getItem(0);
				info.setScreen(mFolderInfo.getScreen());
				info.setPosition(mFolderInfo.getPosition());
				mFolderInfo.setItem(info);
				ItemCache.getInstance(null).removeEmptyFolder(mFolderInfo);
				launcherModel.placeItem(launcher, info, info.getScreen());
			}
			// Cleared in every case so the next drop takes the normal path.
			mFolderInfo = null;
		} else {

			c = (CellLayout) source;

			int fromIndex = c.getChildIndex(view);
			// The nearest index can be one past the last child, where getViewAt returns null and
			// the view snaps back.
			int cellIndex = getNearestIndex(x, y);

			if (fromIndex == -1) {
				throw new RuntimeException("CellLayout does not own the dragView");
			}

			BubbleTextView hoverView = (BubbleTextView) getViewAt(cellIndex);
			// Dropping onto its own cell in the same layout counts as a snap-back.
			if (hoverView != null && !(fromIndex == cellIndex && this == source)) {
				if (hoverView.getTag() instanceof FolderInfo && hoverView.isFolding()
						&& !hoverView.isRepealing()) {
					FolderInfo folderInfo = (FolderInfo) hoverView.getTag();
					// The item's info joins the folder, and the view leaves the source grid, which
					// then reflows to close the gap.
					if (!folderInfo.isFull()) {
						folderInfo.addItem((AtomItemInfo) view.getTag());
						hoverView.repealFold();
						hoverView.applyFolderBitmap();
						folderInfo.setDirty(true);
						
						c.removeViewFromGrid(view);
						c.relayout();

					} else {
						// Snap-back: the view is shown again at its source cell's top-left and
						// resumes shaking if the drag is still active.
						final Rect cellRect = c.getCellRect(fromIndex);
						view.setVisibility(View.VISIBLE);
						setCellPosition(view, cellRect.left, cellRect.top);

						if (view instanceof BubbleTextView && mDragActive) {
							((BubbleTextView)view).startShake(0);
						}
						
						CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
						lp.moved = true;
					}
				} else {
					final Rect cellRect = c.getCellRect(fromIndex);
					view.setVisibility(View.VISIBLE);
					setCellPosition(view, cellRect.left, cellRect.top);
					
					if (view instanceof BubbleTextView && mDragActive) {
						((BubbleTextView)view).startShake(0);
					}
					
					CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
					lp.moved = true;
				}
			} else {
				final Rect cellRect = c.getCellRect(fromIndex);
				view.setVisibility(View.VISIBLE);
				setCellPosition(view, cellRect.left, cellRect.top);
				
				if (view instanceof BubbleTextView && mDragActive) {
					((BubbleTextView)view).startShake(0);
				}
				
				CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
				lp.moved = true;
			}

			// Any hovered icon still folding is unfolded once the drop resolves.
			if (hoverView != null && hoverView.isFolding()) {
				hoverView.repealFold();
			}
		}

	}

	@Override
	public boolean acceptDrop(DropTarget source, int x, int y, View v, Object dragInfo, int xOffset) {
		return false;
	}

	@Override
	public void onDragEnter(DropTarget source, int x, int y, View v, Object dragInfo) {
	}

	@Override
	public void onDragOver(DropTarget source, int x, int y, View v, Object dragInfo) {
		final CellLayout c = (CellLayout) source;
		final int fromIndex = c.getChildIndex(v);
		final int cellIndex = getNearestIndex(x, y);

		// Flags accumulate with OR while the pointer stays on one cell and reset when it moves to
		// another.
		if (mDropHint[0] != cellIndex) {
			mDropHint[0] = cellIndex;
			mDropHint[1] = 0;
		}

		if (fromIndex != cellIndex && cellIndex != getCellCount()) {
			final BubbleTextView child = (BubbleTextView) getViewAt(cellIndex);
			if (child != null) {
				mTempBounds.set(child.getLeft(), child.getTop(), child.getRight(),
						child.getBottom());

				// A quarter of the icon's height and a quarter of its width. For a 96-wide icon at
				// left 0, x in (0, 24) sets flag 1 and x in (72, 96) sets flag 2.
				int hRegion = mTempBounds.height() >> 2;
				int vRegion = mTempBounds.width() >> 2;

				// Flag which part of the hovered icon the drag is over: left edge, right edge or centre
				if (!(v.getTag() instanceof FolderInfo) && y > mTempBounds.top + hRegion
						&& y < mTempBounds.bottom - hRegion) {
					if (x > mTempBounds.left && x < mTempBounds.left + vRegion) {
						mDropHint[1] |= 1;
					} else if (x < mTempBounds.right && x > mTempBounds.right - vRegion) {
						mDropHint[1] |= 2;
					} else if (HitRegion.contains(mTempBounds, x, y, vRegion,
							mTempBounds.height() / 2)) {
						mDropHint[1] |= 4;
						// The first centre hit picks the hover icon, which stays until released.
						if (mHoverView == null) {
							mHoverView = child;
						}
					}
				}
			}
		}

		if (null != mHoverView) {
			mTempRectF.set(mHoverView.getLeft(), mHoverView.getTop(), mHoverView.getRight(),
					mHoverView.getBottom());

			// A folding icon is released once the pointer leaves its centre region. Otherwise it
			// is told to start folding if it has not yet.
			if (mHoverView.isFolding()
					&& !HitRegion.contains(mTempRectF, x, y, mTempRectF.width() / 4,
							mTempRectF.height() / 2)) {
				releaseHoverIcon();
			} else {
				if (!mHoverView.isFolding()) {
					mHoverView.playFoldAnimation();
				}

				if (HitRegion.contains(mTempRectF, x, y, mTempRectF.width() / 4,
						mTempRectF.height() / 2)) {
				}
			}
		}
	}

	/**
	 * Unfolds the hovered icon, then clears the helper's drag bitmap and sets its drag state to
	 * 101.
	 */
	protected void releaseHoverIcon() {
		if (null != mHoverView) {
			DragImageHelper dhi = DragImageHelper.getInstance();
			mHoverView.repealFold();

			mHoverView = null;
			dhi.setDragBitmap(null);
			dhi.setDragState(101);
		}
	}

	@Override
	public void onDragExit(DropTarget source, int x, int y, View v, Object dragInfo) {
		releaseHoverIcon();
	}

	/**
	 * An existing folder with room is just opened. A plain item becomes a new folder stored in
	 * mFolderInfo for the next onDrop, and the view is retagged, retitled and re-iconed as that
	 * folder before it opens.
	 */
	public void handleDropIntoFolder(ItemInfo info, View v) {
		Workspace workspace = (Workspace) getParent();
		Launcher launcher = workspace.getLauncher();

		if (launcher != null) {

			if (info instanceof FolderInfo) {
				FolderInfo fi = (FolderInfo) info;
				if (fi.getItemCount() < FolderInfo.MAX_ITEMS && !fi.isFullFolder()) {
					launcher.openFolder(fi, v);
				}
			} else {
				mFolderInfo = FolderInfo.createFolder(launcher, (AtomItemInfo) info,
						mDefaultFolderName);

				mFolderInfo.prepare();

				final FolderInfo fi = mFolderInfo;
				final BubbleTextView btv = (BubbleTextView) v;

				btv.setTag(fi);
				btv.setText(fi.getTitle());
				btv.repealFold();
				ItemCache.getInstance(null).applyIconToView(btv, true);
				launcher.openFolder(fi, v);
			}
		}

	}

	@Override
	public boolean canAccept(DropTarget dragSource, View view, int position) {
		return false;
	}

	/**
	 * Returns the tagged cell only while it is still a direct child of this layout, and null
	 * otherwise.
	 */
	public View getTaggedChild() {

		final CellTag tag = getTagInfo();
		if (tag instanceof CellTag) {
			return tag.cell == null || tag.cell.getParent() != this ? null : tag.cell;
		}
		return null;
	}

	@Override
	public boolean canReceiveDrag(DropTarget dragSource, View view, int position) {
		return false;
	}

}
