/*
 * Computes the launcher's grid geometry from the display and the icon preferences, and publishes
 * it through public static fields. initLayout (phones) and initPadLayout (tablets) each start with
 * measureDisplay. Each then picks an icon size with matching dock, label and spacing metrics from
 * parallel level tables, derives row and column spacing and paddings, sizes the folder popup with
 * computePageLayout, and copies the counts into Launcher via pushToLauncher. All state is static
 * and shared, so the cell-rect and position helpers return meaningful values only after one of the
 * init methods has run. Icon mode, row and column choices are read from shared preferences and
 * written back to them.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.belrotor.launcher2.ui.ios.IconSizeSettings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 图标布局计算类
 * 
 * 计算图标尺寸、行列数以及单元格布局。
 * 
 * 所有尺寸均基于屏幕像素计算。
 */
public final class IconGridLayout {

    /** 工作区顶部内边距 */
    public static int workspaceTopPadding;
    /** 行间距 */
    public static int rowSpacing;
    /** 工作区底部内边距 */
    public static int workspaceBottomPadding;
    /** Dock 栏高度 */
    public static int dockHeight;
    /** Dock 内边距 */
    public static int dockPadding;
    /** Dock 图标间距 */
    public static int dockIconSpacing;
    /** Dock 边距 */
    public static int dockMargin;
    /** 状态栏高度 */
    public static int statusBarHeight;
    /** 导航栏高度 */
    public static int navigationBarHeight;
    /** 可视行数 */
    public static int visibleRowCount;
    /** 内容区域高度 */
    public static int contentHeight;
    /** 图标间距 */
    public static int labelSpace;

    // ========== 图标内边距 ==========
    /** 图标盒子宽度 */
    public static float iconBoxWidth;
    /** 图标标签宽度 */
    public static float iconLabelWidth;
    /** 图标顶部内边距 */
    public static float iconTopPadding;
    /** 图标底部内边距 */
    public static float iconBottomPadding;
    /** 图标圆角半径 */
    public static float iconCornerRadius;
    /** 图标内边距 */
    public static float iconInnerPadding;

    /** 屏幕宽度（像素） */
    public static int screenWidth;
    /** 屏幕高度（像素） */
    public static int screenHeight;
    /** 布局宽度（像素，可能调整过） */
    public static int layoutWidth;
    /** 布局高度（像素） */
    public static int layoutHeight;
    /** 屏幕宽高比 */
    public static float aspectRatio;
    /** 列数 */
    public static int columnCount;
    /** 视觉行数 */
    public static int rowCount;

    // ========== 图标尺寸 ==========

    /** 图标尺寸（像素） */
    public static int iconSize;
    /** @deprecated 标签高度（像素） */
    @Deprecated
    public static int iconTextHeight;
    /** @deprecated 标签间距（像素，已废弃） */
    @Deprecated
    public static int iconTextGap;

    // ========== 单元格布局尺寸 ==========

    /** 最大列数 */
    public static int maxColumns;
    /** 水平间距 */
    public static int horizontalGap;
    /** 列间距 */
    public static int columnSpacing;
    /** 左侧内边距 */
    public static int leftPadding;
    /** 工作区单元格宽度 */
    public static int slotWidth;
    /** 标签高度 */
    public static int labelHeight;
    /** 单元格标签高度 */
    public static int cellLabelHeight;
    /** 拖拽时的格宽 */
    public static int dragSlotWidth;
    /** 水平标签内边距 */
    public static int labelPaddingX;
    /** 垂直标签内边距 */
    public static int labelPaddingY;

    // ========== 文件夹弹窗尺寸 ==========

    /** 文件夹弹窗图标行数 */
    public static int pageRowCount;
    /** 文件夹弹窗图标每行数量 */
    public static int pageColumnCount;
    /** 文件夹弹窗左侧内边距 */
    public static int pageLeftMargin;
    /** 文件夹弹窗图标间距 */
    public static int pageRowSpacing;
    /** 文件夹弹窗列间距 */
    public static int pageColumnSpacing;

    // ========== 状态标志 ==========

    /** 首选行数 */
    public static int preferredRows = 1;
    /** 首选列数 */
    public static int preferredColumns = 4;
    /** 每行单元格数 */
    public static int cellsPerRow = 4;
    /** 默认每行单元格数 */
    public static int cellsPerRowDefault = 4;

    // ========== 静态标志 ==========

    /** 是否已加载图标设置 */
    public static Boolean settingsLoaded = false;

    /**
     * 按分辨率确定的尺寸偏移量
     */
    public static int sizeClassOffset = 0;

    /**
     * Set only by pushToLauncher; isLayoutApplied reports whether an init method has published a
     * layout.
     */
    private static boolean layoutApplied = false;

    /** 图标尺寸模式 */
    public static int iconSizeMode = IconSizeSettings.sizeModes[1];

    // ========== 图标尺寸查找表 ==========

    /** 图标尺寸级别表（像素）*/
    private static final int[] iconSizeLevels = { 132, 114, 89, 72, 57, 42 };
    /**  宽度级别表（像素）*/
    private static final int[] screenWidthLevels = { 768, 600, 480, 400, 320, 0 };
    /** Dock 高度级别表（像素）*/
    private static final int[] dockHeightLevels = { 18, 14, 12, 10, 8, 6 };
    /**  Dock 内边距级别表（像素）*/
    private static final int[] dockPaddingLevels = { 15, 12, 10, 8, 7, 5 };
    /** Dock 图标间距级别表 */
    private static final int[] dockIconSpacingLevels = { 25, 20, 16, 13, 11, 8 };
    /** Dock 边距级别表 */
    private static final int[] dockMarginLevels = { 23, 18, 15, 12, 10, 7 };
    /** @deprecated 图标文本高度级别表（像素） */
    @Deprecated
    private static final int[] iconTextHeightLevels = { 54, 48, 40, 32, 27, 22, 8 };
    /** @deprecated 图标文本间距级别表 */
    @Deprecated
    private static final int[] iconTextGapLevels = { 12, 10, 8, 6, 6, 6};
    /** 标签高度级别表（像素） */
    private static final int[] labelHeightLevels = { 40, 34, 28, 22, 18, 12};
    /** 图标间距级别表（像素） */
    private static final int[] iconSpacingLevels = { 15, 13, 10, 8, 7, 5 };
    /** 图标盒子宽度级别表 */
    private static final int[] iconBoxWidthLevels = { 24, 22, 16, 13, 11, 8 };
    /** 图标顶部内边距级别表 */
    private static final int[] iconTopPaddingLevels = { 5, 4, 4, 3, 3, 2 };
    /** 图标底部内边距级别表 */
    private static final int[] iconBottomPaddingLevels = { 5, 4, 4, 2, 2, 2};
    /** 图标标签宽度级别表 */
    private static final int[] iconLabelWidthLevels = { 36, 28, 21, 17, 14, 10 };
    /** 图标内边距级别表 */
    private static final int[] iconInnerPaddingLevels = { 5, 4, 3, 2, 1, 1};
    /** 图标圆角半径级别表 */
    private static final int[] iconCornerRadiusLevels = {12,12, 10, 8, 6, 5 };

    /**
     * 根据图标尺寸设置图标内边距等参数：
     * 标准尺寸直接查表，非标准尺寸按比例缩放。
     */
    private static void applyIconSizeScale(int size) {
        // 找到与当前 size 完全匹配的查找表级别索引
        int matchedIndex = -1;
        // Scans the six levels for an exact size; a size such as 100 matches none, so matchedIndex
        // stays -1 and the proportional branch runs.
        for (int i = 0; i < iconSizeLevels.length; i++) {
            if (size == iconSizeLevels[i]) {
                matchedIndex = i;
                break;
            }
        }

        // Table values are used only on an exact match: for example 114 picks index 1, giving box
        // 22, label 28, corner 12, and top, bottom and inner padding 4.
        if (matchedIndex >= 0) {
            // 精确匹配：直接用查找表值
            iconBoxWidth = iconBoxWidthLevels[matchedIndex];
            iconTopPadding = iconTopPaddingLevels[matchedIndex];
            iconBottomPadding = iconBottomPaddingLevels[matchedIndex];
            iconLabelWidth = iconLabelWidthLevels[matchedIndex];
            iconCornerRadius = iconCornerRadiusLevels[matchedIndex];
            iconInnerPadding = iconInnerPaddingLevels[matchedIndex];
        } else {
            // 非标准尺寸：以 iconSize=114 为基准按比例缩放
            iconBoxWidth = 22.0f * size / 114.0f;
            // Scaled values keep their fractions; for size 100 the box becomes about 19.30, the
            // paddings about 3.51, the label width about 24.56 and the corner radius about 8.77.
            iconBottomPadding = size * 4.0f / 114.0f;
            iconTopPadding = size * 4.0f / 114.0f;
            iconLabelWidth = 28.0f * size / 114.0f;
            iconCornerRadius = 10.0f * size / 114.0f;
            iconInnerPadding = size * 4.0f / 114.0f;
        }
    }

    /**
     * 初始化手机布局
     * 
     * 根据屏幕宽高比和图标尺寸模式计算图标大小、行列数、单元格布局。
     * 
     * @param context 上下文
     * @return true 表示初始化成功，false 表示屏幕尺寸过小
     */
    public static boolean initLayout(Context context) {
        // Stays false when the measured screen is under 240 by 320; icon sizes, counts and
        // paddings from any earlier call are then left as they were.
        boolean initSuccess = false;

        // cellsPerRow is reset on every call because initPadLayout may have raised it to 5 or 6.
        cellsPerRow = 4;
        cellsPerRowDefault = 4;
        // 度量屏幕，计算状态栏和导航栏的高度，以及屏幕的真实宽高
        measureDisplay(context);
        // 横屏时交换宽高
        if (screenWidth > screenHeight) {
            // Swaps width and height with sums instead of a temporary, so a landscape 1920x1080
            // reading becomes width 1080 and height 1920, and all later math is portrait.
            screenWidth += screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth -= screenHeight;
        }

        // layoutWidth is a working copy: modes 0 and 2 change it to choose a different icon level,
        // while column fitting and spacing keep using the real screenWidth.
        layoutWidth = screenWidth;
        layoutHeight = screenHeight;
        // Height over width, for example 1920/1080 ≈ 1.78; it must be set before
        // loadIconPreferences, whose migration check reads it.
        aspectRatio = (float) layoutHeight / layoutWidth;
        // 最小支持 240x320，且高不小于宽
        if (layoutWidth >= 240 && layoutHeight >= 320 && !(aspectRatio < 1.0f)) {
            // 加载图标首选项
            loadIconPreferences(context);
            // 根据模式初始化图标尺寸及间距
            int space;
            // Mode 3 sizes icons so preferredColumns fit across the width and keeps that column
            // count. Mode 0 raises and mode 2 lowers the width used for the table lookup, so on
            // 720 pixels they give 132 or 89 instead of 114; other modes use the real width.
            if (iconSizeMode == 3) {
                space = computeIconSizeFromWidth(screenWidth);
            } else if (iconSizeMode == 0) {
                stepUpLayoutWidth();
                // 初始化图标尺寸，计算各项 dock、label、padding等
                space = applyIconSizeForWidth(layoutWidth);
                // 减少列数，直到屏幕宽度能放下 preferredColumns 列（间距为 iconSize/4）
                int minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                // Drops columns until the icons plus iconSize/4 gaps on both sides fit: at 720
                // wide with 132-pixel icons, 5 columns need 858 and 4 need 693, so 4 remain. The
                // screen is at least 240 wide and icons are at most 132, so one column always fits
                // and the loop never goes below 1.
                while (minNeeded > screenWidth) {
                    preferredColumns--;
                    minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                }
            } else if (iconSizeMode == 2) {
                stepDownLayoutWidth();
                // 初始化图标尺寸，计算各项 dock、label、padding等
                space = applyIconSizeForWidth(layoutWidth);
                // 减少列数，直到屏幕宽度能放下 preferredColumns 列（间距为 iconSize/4）
                int minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                // Same column fitting, run against the icon size chosen from the lowered width.
                while (minNeeded > screenWidth) {
                    preferredColumns--;
                    minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                }
            } else {
                // 初始化图标尺寸，计算各项 dock、label、padding等
                space = applyIconSizeForWidth(layoutWidth);

                // 减少列数，直到屏幕宽度能放下 preferredColumns 列（间距为 iconSize/4）
                int minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                // Same column fitting, run against the icon size chosen from the real width.
                while (minNeeded > screenWidth) {
                    preferredColumns--;
                    minNeeded = preferredColumns * iconSize + (preferredColumns + 1) * (iconSize / 4);
                }
            }

            // Mode 3 skips the fitting loop, so there the stored column preference is used
            // unchanged; on phones maxColumns equals the column count.
            columnCount = preferredColumns;
            maxColumns = columnCount;

            // 根据宽高比判断 rowCount 行数，6行：1.7f，5行：1.5，4行：1.3，默认3行
            if (aspectRatio >= 1.7f) {
                // Thresholds are tested from the top, so 1920x1080 (≈1.78) gets 6 and 1280x800
                // (1.6) gets 5; this count is one more than the value finally published.
                rowCount = 6;
            } else if (aspectRatio >= 1.5f) {
                rowCount = 5;
            } else if (aspectRatio >= 1.3f) {
                rowCount = 4;
            } else {
                rowCount = 3;
            }

            // 根据dock栏的高度，图标高度，间距，以及视觉行数计算内容高度，判断是否需要减1行
            contentHeight = (iconSize + labelHeight + space) * rowCount + dockHeight + space;
            // Removes at most one row when the rows plus the dock and one extra gap exceed the
            // height left after the system bars; for example 114-pixel icons, a 34 label, 13
            // space, a 14 dock and 6 rows need 993 pixels.
            if (contentHeight > (screenHeight - statusBarHeight - navigationBarHeight)) {
                rowCount -= 1;
            }

            // Captured before any preferred-row override and before the final decrement, so it can
            // differ from the published rowCount.
            visibleRowCount = rowCount;
            // 模式 1 时保存默认适合的行数
            if (iconSizeMode == 1) {
                // Stores rowCount - 1, the count published when no row preference overrides it;
                // saveSuitableIconRow writes it only if no suitable row is stored yet.
                saveSuitableIconRow(context, rowCount - 1);
            }
            // 分辨率 1280x800
            if (1280 == screenHeight && 800 == screenWidth && navigationBarHeight == 0) {
                // 没有导航栏时按 100 计算
                navigationBarHeight = 100;
            }
            // A stored preference above one row replaces the computed count, plus one because
            // rowCount here runs one above the published value; pushToLauncher later writes the
            // published count back into preferredRows.
            if (preferredRows > 1) {
                rowCount = preferredRows + 1;
                // 模式 3 时缩小图标尺寸，以容纳更多的行数
                if (3 == iconSizeMode) {
                    // Mode 3 keeps the requested rows and shrinks the icons instead; if the shrunk
                    // size lands within 2 pixels of a table level, the table metrics replace the
                    // scaled ones.
                    space = shrinkToFit(space);
                    if (isStandardIconSize()) {
                        space = applyIconSizeTables(iconSize);
                    }
                } else {
                    // 否则减少行数直到放得下
                    while ((iconSize + labelHeight + space) * rowCount + dockHeight + space >
                            screenHeight - statusBarHeight - navigationBarHeight) {
                        // Other modes keep the icon size and give up rows, lowering preferredRows
                        // in step so the stored preference matches what fits.
                        rowCount -= 1;
                        preferredRows -= 1;
                    }
                }
            }

            // 设置单元格尺寸
            cellLabelHeight = labelHeight;
            // For example, labelHeight 34 gives 22, while 12 gives 7, which is raised to the
            // 10-pixel floor.
            labelPaddingY = Math.max((int)  (labelHeight * 0.65f), 10);
            labelSpace = space;
            // 刷新列间距，重新设置布局
            columnSpacing = (screenWidth - iconSize * columnCount) / (columnCount + 1);
            // The free width is split into columnCount + 1 gaps, for example (1080 - 4 * 114) / 5
            // = 124; an odd result is bumped up by one so the spacing is always even.
            if (columnSpacing % 2 != 0) {
                columnSpacing += 1;
            }
            // Centers the icons and the inner gaps; continuing the example, (1080 - 456 - 372) / 2
            // = 126.
            leftPadding = (screenWidth - iconSize * columnCount - columnSpacing * (columnCount - 1)) / 2;
            // 刷新水平间距
            horizontalGap = columnSpacing;
            // 刷新单元格可用宽度：图标宽度 + 列间距 - 3
            slotWidth = iconSize + columnSpacing - 3;
            // Both widths are the icon plus one column gap less 3 pixels, for example 114 + 124 -
            // 3 = 235; layoutCellRect centers the icon inside this slot.
            dragSlotWidth = iconSize + columnSpacing - 3;
            // 刷新标签水平内边距：标签高度的65%，并保证至少10
            labelPaddingX = Math.max((int)  (labelHeight * 0.65f), 10);
            // 刷新工作区上下内边距
            workspaceTopPadding = (screenHeight - statusBarHeight - navigationBarHeight - dockHeight - (iconSize + labelHeight) * rowCount) / (rowCount + 1);
            // The height left after the bars, the dock and all rows is split into rowCount + 1
            // equal gaps, which also serve as row spacing. For example, 1920 high with a 63 status
            // bar, no navigation bar, a 14 dock and 6 rows of 148 gives (1843 - 888) / 7 = 136.
            rowSpacing = workspaceTopPadding;
            // 根据分辨率尺寸，设置偏移量
            computeSizeClass();
            // Bottom padding is half of what remains after the size-class offset, twice the dock
            // height, all rows and the gaps between them; continuing the example with offset 9, it
            // is (1920 - 63 - 9 - 28 - 888 - 680) / 2 = 126.
            workspaceBottomPadding = (screenHeight - statusBarHeight - navigationBarHeight - sizeClassOffset - dockHeight * 2 -
                    (iconSize + labelHeight) * rowCount - rowSpacing * (rowCount - 1)) / 2;
            //如果上边距小于了space间距
            if (workspaceTopPadding < space) {
                // When the computed gap is smaller than the table spacing, the top padding, bottom
                // padding and row spacing all take that spacing.
                workspaceBottomPadding = workspaceTopPadding = rowSpacing = space;
            }
            // 刷新标签间距
            if (rowSpacing < (iconTextHeight / 2 - iconTextGap)) {
                // Raises iconTextGap so that rowSpacing + iconTextGap equals half of
                // iconTextHeight whenever the row spacing alone falls short; for example height
                // 48, gap 10 and spacing 5 give a gap of 19.
                iconTextGap = iconTextHeight / 2 - rowSpacing;
            }

            // 文件夹弹窗布局
            computePageLayout();
            // computePageLayout above saw the larger count; the published rowCount is one less,
            // for example 6 becomes 5.
            rowCount -= 1;
            // 执行设置
            pushToLauncher();
            // Runs with the final iconSize, which in mode 3 may have been shrunk or clamped after
            // the table lookup.
            applyIconSizeScale(iconSize);

            initSuccess = true;
        }

        return initSuccess;
    }
    /**
     * 根据分辨率尺寸计算偏移量
     */
    private static void computeSizeClass() {
        // Exact resolutions are tested first, then a width of exactly 720 gets 8 and widths of 768
        // or more get 9; for example 1080 wide gives 9, while 480x854 matches nothing and gives 0.
        if (screenHeight == 800 && screenWidth == 480) {
            sizeClassOffset = 5;
        } else if (screenHeight == 960 && screenWidth == 640) {
            sizeClassOffset = 6;
        } else if (screenWidth == 720) {
            sizeClassOffset = 8;
        } else if (screenWidth >= 768) {
            sizeClassOffset = 9;
        } else {
            sizeClassOffset = 0;
        }
    }

    /**
     * 文件夹弹窗布局计算
     */
    private static void computePageLayout() {
        // 文件夹弹窗的行列数
        if (rowCount <= 3) {
            // Up to 3 rows gives a single popup row, one column narrower than the grid; 5 or 6
            // rows on a 4-column grid gives 3 by 3; otherwise, for example, 6 rows by 5 columns
            // gives 4 by 4.
            pageRowCount = 1;
            pageColumnCount = columnCount - 1;
        } else if ((rowCount - 1 == 5 || rowCount - 1 == 4) && columnCount == 4) {
            pageRowCount = 3;
            pageColumnCount = 3;
        } else {
            pageRowCount = rowCount - 2;
            pageColumnCount = columnCount - 1;
        }

        // Uses the same even-gap rule as the grid: 1080 wide, 114-pixel icons and 3 columns give
        // (1080 - 342) / 4 = 184, a margin of (1080 - 342 - 368) / 2 = 185, and a row spacing of
        // 184 * 52 / 72 = 132 after integer division.
        pageColumnSpacing = (screenWidth - (iconSize) * pageColumnCount) / (pageColumnCount + 1);
        if (pageColumnSpacing % 2 != 0){
            pageColumnSpacing += 1;
        }
        pageLeftMargin = (screenWidth - iconSize * pageColumnCount - pageColumnSpacing * (pageColumnCount - 1)) / 2; //计算整体缩进
        pageRowSpacing = pageColumnSpacing * 52 / 72;
    }
    /**
     * 缩小图标直到能容纳更多行
     */
    private static int shrinkToFit(int currentSpace) {
        // Returns currentSpace untouched if the rows already fit. Each pass rescales the label,
        // spacing and dock metrics from the 114-pixel level by iconSize / 114, and only then
        // shrinks the icon by 2, so the returned metrics belong to the size before the last
        // decrement.
        int resultSpace = currentSpace;
        while ((iconSize + labelHeight + resultSpace) * rowCount + dockHeight + resultSpace >
                (screenHeight - statusBarHeight - navigationBarHeight)) {
            float ratio = iconSize / (float) 114;
            iconTextHeight = (int) (iconTextHeightLevels[1] * ratio);
            iconTextGap = (int) (iconTextGapLevels[1] * ratio);
            labelHeight = (int) (labelHeightLevels[1] * ratio);
            resultSpace = (int) (iconSpacingLevels[1] * ratio);
            dockHeight = (int) (dockHeightLevels[1] * ratio);
            dockPadding = (int) (dockPaddingLevels[1] * ratio);
            dockIconSpacing = (int) (dockIconSpacingLevels[1] * ratio);
            dockMargin = (int) (dockMarginLevels[1] * ratio);
            iconSize -= 2;
        }
        return resultSpace;
    }
    /**
     * 根据屏幕宽度计算适合的图标大小
     */
    private static int computeIconSizeFromWidth(int screenWidth) {
        // The width is split into preferredColumns * 1.3 + 0.3 icon widths. With 4 columns the
        // divisor is 5.5, so 720 pixels give 130, which counts as standard and takes the 114-level
        // tables; 1080 pixels give 196, which is scaled instead.
        iconSize = (int) ((float) screenWidth / (float) ((preferredColumns * 13 + 3) / 10.0));
        int space;
        if (isStandardIconSize()) {
            space = applyIconSizeTables(iconSize);
        } else {
            // In the 1080 example the ratio is about 1.72, giving a label height of 58 and a
            // spacing of 22 after truncation.
            float ratio = iconSize / (float) 114;
            iconTextHeight = (int) (iconTextHeightLevels[1] * ratio);
            iconTextGap = (int) (iconTextGapLevels[1] * ratio);
            labelHeight = (int) (labelHeightLevels[1] * ratio);
            space = (int) (iconSpacingLevels[1] * ratio);
            dockHeight = (int) (dockHeightLevels[1] * ratio);
            dockPadding = (int) (dockPaddingLevels[1] * ratio);
            dockIconSpacing = (int) (dockIconSpacingLevels[1] * ratio);
            dockMargin = (int) (dockMarginLevels[1] * ratio);
        }
        return space;
    }
    /**
     * 判断图标尺寸是否为标准尺寸
     */
    private static boolean isStandardIconSize() {
        // Accepts sizes within 2 pixels of any level; the levels are at least 15 apart, so at most
        // one can match. As a side effect, any size from 130 to 134 is rewritten to 130.
        int allowDiff = 2;
        boolean isStandard = false;
        for (int level : iconSizeLevels) {
            if (iconSize >= level - allowDiff && iconSize <= level + allowDiff) {
                if (level == iconSizeLevels[0]) {
                    iconSize = iconSizeLevels[0] - allowDiff;
                }
                isStandard = true;
                break;
            }
        }
        return isStandard;
    }
    /**
     * 使用查找表设置图标尺寸
     */
    private static int applyIconSizeTables(int size) {
        // Levels are in descending order, so the first level not above size wins: 100 maps to
        // index 2 (89) and 130 to index 1 (114). Only sizes below 42 fall through to the smallest
        // entries, and iconSize itself is never changed here.
        int index = 0;
        for (int level : iconSizeLevels) {
            if (size < level) {
                index++;
                continue;
            }
            dockHeight = dockHeightLevels[index];
            dockPadding = dockPaddingLevels[index];
            dockIconSpacing = dockIconSpacingLevels[index];
            dockMargin = dockMarginLevels[index];
            iconTextHeight = iconTextHeightLevels[index];
            iconTextGap = iconTextGapLevels[index];
            labelHeight = labelHeightLevels[index];
            return iconSpacingLevels[index];
        }
        // 默认使用最小尺寸
        dockHeight = dockHeightLevels[5];
        dockPadding = dockPaddingLevels[5];
        dockIconSpacing = dockIconSpacingLevels[5];
        dockMargin = dockMarginLevels[5];
        iconTextHeight = iconTextHeightLevels[5];
        iconTextGap = iconTextGapLevels[5];
        labelHeight = labelHeightLevels[5];
        return iconSpacingLevels[5];
    }
    /**
     * 根据布局宽度设置图标尺寸
     */
    private static int applyIconSizeForWidth(int layoutWidth) {
        // Same descending search over widths: 720 stops at 600 (index 1) and gets 114-pixel icons,
        // and 360 gets 57. The last width level is 0, so any non-negative width is matched inside
        // the loop.
        int index = 0;
        for (int level : screenWidthLevels) {
            if (layoutWidth < level) {
                index++;
                continue;
            }
            iconSize = iconSizeLevels[index];
            dockHeight = dockHeightLevels[index];
            dockPadding = dockPaddingLevels[index];
            dockIconSpacing = dockIconSpacingLevels[index];
            dockMargin = dockMarginLevels[index];
            iconTextHeight = iconTextHeightLevels[index];
            iconTextGap = iconTextGapLevels[index];
            labelHeight = labelHeightLevels[index];
            return iconSpacingLevels[index];
        }
        // 默认使用最小尺寸
        iconSize = iconSizeLevels[5];
        dockHeight = dockHeightLevels[5];
        dockPadding = dockPaddingLevels[5];
        dockIconSpacing = dockIconSpacingLevels[5];
        dockMargin = dockMarginLevels[5];
        iconTextHeight = iconTextHeightLevels[5];
        iconTextGap = iconTextGapLevels[5];
        labelHeight = labelHeightLevels[5];
        return iconSpacingLevels[5];
    }

    /**
     * 初始化平板布局
     * 
     * @param context 上下文
     * @return true 表示初始化成功
     */
    public static boolean initPadLayout(Context context) {
        // 测量屏幕
        measureDisplay(context);
        // 长边和短边
        int longSide;
        // Landscape tablets get 5 columns by 5 rows and portrait ones 4 by 6; the toolbar allows 6
        // cells in both.
        int shortSide;
        // 根据横竖屏确定行列
        if (screenWidth > screenHeight) {
            longSide = screenWidth;
            shortSide = screenHeight;
            columnCount = 5;
            rowCount = 5;
            maxColumns = 6;
        } else {
            longSide = screenHeight;
            shortSide = screenWidth;
            columnCount = 4;
            rowCount = 6;
            maxColumns = 6;
        }

        // 根据分辨率计算单元格宽度
        final Resources resources = context.getResources();
        // Tries 6 and then 5 cells of the resource cell width against the shorter screen side; for
        // example 200-pixel cells on a 1080 side fail at 6 (1200) and give 5. If neither fits, the
        // count stays 4.
        int cellWidth = resources.getDimensionPixelSize(mobi.ralvoto.launcher7pro.R.dimen.workspace_cell_width);
        int minSide = Math.min(IconGridLayout.screenWidth, IconGridLayout.screenHeight);
        cellsPerRow = 4;
        cellsPerRowDefault = 4;
        // 允许最大6格：range(6,4)
        int numMaxCell = 6;
        int numMinCell = 4;
        for (int width = numMaxCell; width > numMinCell; width--) {
            if ((width * cellWidth) <= minSide) {
                cellsPerRow = width;
                cellsPerRowDefault = width;
                break;
            }
        }

        // Unlike the phone path, width and height are not swapped here, and the aspect ratio is
        // always the long side over the short side.
        layoutWidth = IconGridLayout.screenWidth;
        layoutHeight = IconGridLayout.screenHeight;
        // 长边与短边之比
        aspectRatio = (float) longSide / shortSide;

        // 按短边选择尺寸
        int space;
        // Tiers by the shorter side, with their own label and spacing values; dock metrics come
        // from the matching table level except in the top tier. For example, an 800-pixel short
        // side gives 89-pixel icons.
        if (shortSide >= 1050) {
            iconSize = 132;
            dockHeight = 16;
            dockPadding = 14;
            dockIconSpacing = 22;
            dockMargin = 21;
            iconTextHeight = 48;
            iconTextGap = 10;
            labelHeight = 38;
            space = 12;
        } else if (shortSide >= 960) {
            iconSize = 114;
            dockHeight = dockHeightLevels[1];
            dockPadding = dockPaddingLevels[1];
            dockIconSpacing = dockIconSpacingLevels[1];
            dockMargin = dockMarginLevels[1];
            iconTextHeight = 40;
            iconTextGap = 8;
            labelHeight = 30;
            space = 10;
        } else if (shortSide >= 720) {
            iconSize = 89;
            dockHeight = dockHeightLevels[2];
            dockPadding = dockPaddingLevels[2];
            dockIconSpacing = dockIconSpacingLevels[2];
            dockMargin = dockMarginLevels[2];
            iconTextHeight = 32;
            iconTextGap = 6;
            labelHeight = 24;
            space = 8;
        } else if (shortSide >= 600) {
            iconSize = 72;
            dockHeight = dockHeightLevels[3];
            dockPadding = dockPaddingLevels[3];
            dockIconSpacing = dockIconSpacingLevels[3];
            dockMargin = dockMarginLevels[3];
            iconTextHeight = 27;
            iconTextGap = 6;
            labelHeight = 20;
            space = 6;
        } else {
            iconSize = 57;
            dockHeight = dockHeightLevels[4];
            dockPadding = dockPaddingLevels[4];
            dockIconSpacing = dockIconSpacingLevels[4];
            dockMargin = dockMarginLevels[4];
            iconTextHeight = 22;
            iconTextGap = 6;
            labelHeight = 14;
            space = 5;
        }

        // 确保标签内边距不会太小
        labelPaddingX = Math.max((int)  (labelHeight * 0.70f), 10);

        // cell布局设置，单元格之间的空隙
        columnSpacing = (IconGridLayout.screenWidth - iconSize * columnCount) / (columnCount + 1);
        // Same even-gap centering as the phone layout, using the column count for this
        // orientation.
        if (columnSpacing % 2 != 0){
            columnSpacing += 1;
        }
        leftPadding = (IconGridLayout.screenWidth - iconSize * columnCount - columnSpacing * (columnCount - 1)) / 2;

        // Spreads the width left after both margins and 6 icons over 5 gaps. For example, 1200
        // wide with 132-pixel icons gives spacing 134, margin 135, a gap of (1200 - 270 - 792) / 5
        // = 27, and a slot of max(158, 157) = 158.
        horizontalGap = (IconGridLayout.screenWidth - leftPadding * 2 - iconSize * maxColumns) / 5;
        slotWidth = Math.max((int)  (iconSize * 1.2f), iconSize + horizontalGap - 2);

        // 不含状态栏和dockbar的换算
        workspaceTopPadding = (IconGridLayout.screenHeight - statusBarHeight - navigationBarHeight-  dockHeight - (iconSize + labelHeight) * (rowCount ))/(rowCount + 1);
        // The gaps work as on phones, but the bottom padding counts the dock once and has no
        // size-class offset.
        rowSpacing = workspaceTopPadding;
        workspaceBottomPadding = (IconGridLayout.screenHeight - statusBarHeight - navigationBarHeight-  dockHeight - (iconSize + labelHeight) * (rowCount ) -rowSpacing* (rowCount-1))/2;

        // 如果上边距小于最小边距
        if (workspaceTopPadding < space) {
            workspaceBottomPadding = workspaceTopPadding = rowSpacing = space;
        }

        // 刷新标签间距
        if (rowSpacing < (iconTextHeight / 2 - iconTextGap)) {
            iconTextGap = iconTextHeight / 2 - rowSpacing;
        }

        // 文件夹弹窗图标设置
        switch (rowCount) {
            // Maps 3 to 6 rows onto 1 to 4 popup rows; any other count leaves pageRowCount
            // unchanged.
            case 3: {
                pageRowCount = 1;
                break;
            }
            case 4: {
                pageRowCount = 2;
                break;
            }
            case 5: {
                pageRowCount = 3;
                break;
            }
            case 6: {
                pageRowCount = 4;
                break;
            }
        }

        // Here the decrement comes before computePageLayout, which assigns pageRowCount again from
        // the reduced count.
        rowCount -= 1;

        applyIconSizeScale(iconSize);
        computePageLayout();
        pushToLauncher();

        // Set after the decrement, so on tablets visibleRowCount equals the published rowCount;
        // labelPaddingY reuses the 0.70 factor of labelPaddingX.
        visibleRowCount = rowCount;
        cellLabelHeight = labelHeight;
        labelPaddingY = labelPaddingX;
        dragSlotWidth = slotWidth;

        // 未标记为手机时，标记为平板
        SharedPreferences preferences = context.getSharedPreferences("isPhone", context.MODE_PRIVATE);
        // The ispad flag is written only while the phone flag is absent, mirroring
        // loadIconPreferences, which writes the phone flag only while ispad is absent.
        Boolean markedPhone = preferences.getBoolean("phonevaleus", false);
        if (!markedPhone) {
            SharedPreferences padPreferences = context.getSharedPreferences("ispad", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = padPreferences.edit();
            editor.putBoolean("ispadvalues", true);
            editor.commit();
        }

        return true;
    }

    /**
     * 测量屏幕尺寸和系统栏高度
     * 
     * @param context 上下文
     */
    private static void measureDisplay(Context context) {
        // The reflective getRealSize call may replace the height with the full physical height, so
        // navigationBarHeight is the difference between the two readings, and 0 when the call
        // throws.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        int oldHeight = screenHeight;
        Display display = wm.getDefaultDisplay();
        try {
            // 通过反射取得包含导航栏的真实尺寸
            Point real = new Point();
            invokeMethod(display, "getRealSize",new Object[]{real},new Class[]{Point.class});
            screenHeight = real.y;
        } catch (Exception e) {
        }

        // The status bar height is read only when an Activity is passed; otherwise the value from
        // an earlier call is kept. A frame top below 0 falls back to the status_bar_height
        // dimension.
        if (context instanceof Activity) {
            Rect frame = new Rect();
            Window window = ((Activity) context).getWindow();
            View v = window.getDecorView();
            v.getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top >= 0 ? frame.top : context.getResources().getDimensionPixelSize(mobi.ralvoto.launcher7pro.R.dimen.status_bar_height);
        }
        navigationBarHeight = screenHeight - oldHeight;
    }

    public static Object invokeMethod(Object target, String methodName, Object[] args, Class[] parameterTypes) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod searches only methods declared on the runtime class itself, not
        // inherited ones; every reflection failure is thrown to the caller.
        Method method = target.getClass().getDeclaredMethod(methodName, parameterTypes);
        return method.invoke(target, args);
    }

	/**
	 * 将计算完的数据传回到了launcher
	 */
	private static void pushToLauncher() {
        // Publishes the grid counts to Launcher's static fields and records them as the new
        // preferred rows and columns, so a later initLayout starts from the published values.
        Launcher.iconColumns = columnCount;
        Launcher.iconRows = rowCount;
        Launcher.toolbarCellCount = maxColumns;

        //默认文件夹布局
        Launcher.defaultIconRows = pageColumnCount;
        Launcher.defaultIconColumns = pageRowCount;
        Launcher.defaultMaxColumns = pageColumnCount;
        Launcher.defaultWidgetLayer = pageRowCount;
        // 保存首选行列数
        preferredRows = rowCount;
        preferredColumns = columnCount;
        layoutApplied = true;
    }

    /**
     * 是否已应用布局
     */
    public static boolean isLayoutApplied() {
        return layoutApplied;
    }

    // ========== 实用方法 ==========

    /**
     * 布局主工作区单元格矩形
     */
    public static void layoutCellRect(LayoutSpec spec) {
        // Centers the icon in a slot wider than the icon: with slotWidth 235 and iconSize 114 the
        // side padding is 60, so the column gap is 124 - 120 = 4 and the x offset is 126 - 60 =
        // 66. Vertical values are shifted up by the label offset, and the caller's spec is filled
        // in place.
        int labelOffset = getLabelOffset();
        int padding = (slotWidth - iconSize) / 2;
        spec.labelOffset = labelOffset;
        spec.slotWidth = slotWidth;
        spec.slotHeight = iconSize + labelHeight + labelOffset;
        spec.rowGap = rowSpacing - labelOffset;
        spec.columnGap = columnSpacing - padding - padding;
        spec.offsetX = leftPadding - padding;
        spec.offsetY = workspaceTopPadding - labelOffset;
        spec.width = spec.slotWidth + spec.columnGap;
        spec.height = spec.slotHeight + spec.rowGap;
    }

    /**
     * 布局分页单元格矩形
     */
    public static void layoutPageCellRect(LayoutSpec spec) {
        // Position comes from the popup's column spacing, margin and row spacing, while slot size
        // and row gap still come from the workspace slotWidth and rowSpacing.
        int labelOffset = getLabelOffset();
        int padding = (slotWidth - iconSize) / 2;
        spec.labelOffset = labelOffset;
        spec.slotWidth = slotWidth;
        spec.slotHeight = iconSize + labelHeight + labelOffset;
        spec.rowGap = rowSpacing - labelOffset;
        spec.columnGap = pageColumnSpacing - padding - padding;
        spec.offsetX = pageLeftMargin - padding;
        spec.offsetY = pageRowSpacing - labelOffset;
        spec.width = spec.slotWidth + spec.columnGap;
        spec.height = spec.slotHeight + spec.rowGap;
    }

    /**
     * 获取标签偏移量
     */
    public static int getLabelOffset() {
        // For example, 48 / 2 = 24 at the 114-pixel level.
        return iconTextHeight / 2;
    }

    /**
     * 获取 Hotseat 顶部位置
     */
    public static int getHotseatTop(int order) {
        // Adds the top padding, the published rows (each with icon, label and row gap) less the
        // trailing gap, the bottom padding and half the dock height.
        return workspaceTopPadding +
                  (iconSize + labelHeight + rowSpacing) * rowCount -
                  rowSpacing +
                  workspaceBottomPadding +
                  dockHeight / 2;
    }

    /**
     * 获取工作区顶部
     */
    public static int getWorkspaceTop() {
        // Depends on sizeClassOffset, which only the phone path assigns; initPadLayout leaves it
        // as it was.
        return sizeClassOffset + iconSize + labelHeight + getLabelOffset();
    }

    // ========== 宽度语义模型 ==========

    /**
     * 增加布局宽度：>=600 → 770，>=480 → 600，否则加 80
     */
    private static int stepUpLayoutWidth() {
        // Moves the lookup width one level up: for example 720 becomes 770 and selects 132-pixel
        // icons, and widths under 480 gain 80, so 360 becomes 440 and selects 72 instead of 57.
        if (layoutWidth >= 600) {
            layoutWidth = 770;
        } else if (layoutWidth >= 480) {
            layoutWidth = 600;
        } else {
            layoutWidth = layoutWidth + 80;
        }
        return layoutWidth;
    }

    /**
     * 降低布局宽度：>=768 → 650，>=600 → 500，>=480 → 420，>=400 → 330，>=320 → 260
     */
    private static int stepDownLayoutWidth() {
        // Moves the lookup width one level down: for example 720 becomes 500 and selects 89-pixel
        // icons; widths under 320 stay as they are.
        if (layoutWidth >= 768) {
            layoutWidth = 650;
        } else if (layoutWidth >= 600) {
            layoutWidth = 500;
        } else if (layoutWidth >= 480) {
            layoutWidth = 420;
        } else if (layoutWidth >= 400) {
            layoutWidth = 330;
        } else if (layoutWidth >= 320) {
            layoutWidth = 260;
        }
        return layoutWidth;
    }

    /**
     * 检查是否能容纳指定列数
     * @return true 可以放下，false 放不下
     */
    public static boolean fitsColumns(int columns) {
        // Uses the same requirement as initLayout's column loop but needs strictly more width, so
        // an exact fit passes there and fails here; 4 columns of 114 need 596, which 600 pixels
        // pass.
        int slotSpacing = iconSize / 4;
        int needed = columns * iconSize + (columns + 1) * slotSpacing;
        return screenWidth > needed;
    }

    // ========== 图标尺寸偏好设置 ==========

    /**
     * 加载图标尺寸偏好设置（尚未加载时）
     */
    static void loadIconPreferences(Context context) {
        // initLayout calls this after setting screenWidth and aspectRatio, which the migration
        // check reads. Missing keys fall back to the current static values.
        SettingsHelper helper = SettingsHelper.getInstance(context);
        SharedPreferences sp = helper.getPreferences();

        if (!settingsLoaded) {
            iconSizeMode = sp.getInt("icon_size_mode", iconSizeMode);
            preferredRows = sp.getInt("icon_row", preferredRows);
            preferredColumns = sp.getInt("icon_column", preferredColumns);

            // 高分辨率且尚未保存适合行数时切换为模式 3
            if (screenWidth > 640
                    && sp.getInt("icon_suitable_row", 0) == 0
                    && preferredRows < 2
                    && iconSizeMode == 1) {
                // Screens wider than 640 that are still in mode 1, with no saved suitable row and
                // a single preferred row, move to mode 3 with 4 columns, and 5 rows at ratio 1.5
                // or more, otherwise 4. The change is committed and also recorded as the suitable
                // row.
                preferredRows = aspectRatio >= 1.5 ? 5 : 4;
                iconSizeMode = 3;
                preferredColumns = 4;
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("icon_size_mode", iconSizeMode);
                editor.putInt("icon_row", preferredRows);
                editor.putInt("icon_column", preferredColumns);
                editor.commit();
                saveSuitableIconRow(context, preferredRows);
            }

            SharedPreferences ispadsp = context.getSharedPreferences("ispad", context.MODE_PRIVATE);
            Boolean markedPad = ispadsp.getBoolean("ispadvalues", false);
            // Marks the device as a phone unless the tablet path has already set its flag.
            if (!markedPad) {
                SharedPreferences phonesp = context.getSharedPreferences("isPhone", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = phonesp.edit();
                editor.putBoolean("phonevaleus", true);
                editor.commit();
            }
        }
    }

    /**
     * 保存默认适合行数和列数
     */
    static void saveSuitableIconRow(Context context, int row) {
        // Returns at once when settingsLoaded is true. Each suitable key is written only while it
        // still reads 0, so 0 means not yet stored and the first recorded values persist; the
        // column stored is whatever columnCount the last layout pass left.
        if (settingsLoaded) {
            return;
        }
        settingsLoaded = false;
        SettingsHelper helper = SettingsHelper.getInstance(context);
        SharedPreferences sp = helper.getPreferences();
        int rowSuitable = sp.getInt("icon_suitable_row", 0);
        int colSuitable = sp.getInt("icon_suitable_column", 0);
        SharedPreferences.Editor shEditor = sp.edit();
        if (rowSuitable == 0) {
            shEditor.putInt("icon_suitable_row", row);
        }
        if (colSuitable == 0) {
            shEditor.putInt("icon_suitable_column", columnCount);
        }
        shEditor.commit();
    }
}
