package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.LockHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import mobi.ralvoto.launcher7pro.R;

/**
 * The home screen (MAIN, HOME): the model binds the stored items into icons on the workspace
 * pages and the dock; a tap starts the app or opens the folder, a long press enters edit mode and
 * drags the icon.
 */
public class Launcher extends CommonActivity implements LauncherCallbacks, View.OnClickListener,
        View.OnLongClickListener {

    public static final int resumeStateNone = 0;
    public static final int resumeStateExternal = 1;
    public static int resumeState = resumeStateNone;

    /** Broadcast that stops the alarm submit service when the licence is refused. */
    public static final String stopAlarmAction = "cn.belrotor.launcher2.STOP_ALARM";

    public static LockHelper appLockHelper = new LockHelper();
    public static boolean effectsAnimationEnabled = true;

    /** -2 is the "automatic" colour of the font settings; drawn it is (nearly) white. */
    public static int fontColor = -2;
    public static float fontSizeRate = 1.0f;
    public static boolean hardwareAccelFlag = false;

    public static int iconColumns = 4;
    public static int iconRows = 4;
    public static int toolbarCellCount = 4;
    public static int defaultIconRows;
    public static int defaultIconColumns;
    public static int defaultMaxColumns;
    public static int defaultWidgetLayer;
    public static int sMaxScreen = 0;

    /** The locale and network the stored labels were loaded for (DataLoadTask reads it). */
    public static LaunchTarget localeConfig;
    private static final String LOCALE_FILE = "launcher.preferences";

    private static boolean sEditMode = false;
    private static boolean sPortrait = true;

    Workspace workspace;
    private CellLayout dock;
    private FrameLayout rootView;
    private LauncherModel model;
    private boolean binding;

    FolderInfo openFolderInfo;
    View openFolderView;
    ViewGroup openFolderParent;
    private CellLayout openFolderLayout;
    boolean folderOpenPending;

    public static boolean isEditMode() {
        return sEditMode;
    }

    public static boolean isPortrait() {
        return sPortrait;
    }

    /**
     * No page of this home screen hosts widgets.
     */
    public static boolean isLauncherWidgetScreen(int screen) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // The label size and colour chosen in the font settings (FontAndIconSettings).
        SharedPreferences settings = SettingsHelper.getInstance(this).getPreferences();
        fontSizeRate = settings.getFloat("font_size_rate", fontSizeRate);
        fontColor = settings.getInt("font_color", fontColor);
        setContentView(R.layout.launcher);
        rootView = (FrameLayout) findViewById(R.id.launcher_root);
        workspace = (Workspace) findViewById(R.id.workspace);
        workspace.setLauncher(this);
        dock = (CellLayout) findViewById(R.id.dock);
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutCellRect(spec);
        spec.offsetY = IconGridLayout.dockPadding;
        dock.setGridSize(toolbarCellCount, toolbarCellCount, 1);
        dock.setConfig(spec);
        dock.getLayoutParams().height = spec.height + IconGridLayout.dockPadding * 2;
        ((ViewGroup.MarginLayoutParams) workspace.getLayoutParams()).bottomMargin =
                dock.getLayoutParams().height;
        hardwareAccelFlag = (getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        sEditMode = false;

        LauncherApplication app = (LauncherApplication) getApplication();
        model = app.attachLauncher(this);
        model.startLoader(this);
        new DataLoadTask(this).execute(new Void[0]);
    }

    /**
     * Reads the stored locale and network into target; a missing file leaves it unset.
     */
    static void readPreferencesFile(Launcher launcher, LaunchTarget target) {
        try (DataInputStream in = new DataInputStream(launcher.openFileInput(LOCALE_FILE))) {
            target.locale = in.readUTF();
            target.mcc = in.readInt();
            target.mnc = in.readInt();
        } catch (IOException e) {
            // never stored yet
        }
    }

    /**
     * Stores the current locale and network when they differ from localeConfig; when they changed
     * since the last start, the labels are loaded again in the new language.
     */
    void updateLocaleConfig() {
        Configuration config = getResources().getConfiguration();
        String locale = config.getLocales().get(0).toString();
        if (locale.equals(localeConfig.locale) && config.mcc == localeConfig.mcc
                && config.mnc == localeConfig.mnc) {
            return;
        }
        boolean changed = localeConfig.locale != null;
        localeConfig.locale = locale;
        localeConfig.mcc = config.mcc;
        localeConfig.mnc = config.mnc;
        try (DataOutputStream out = new DataOutputStream(openFileOutput(LOCALE_FILE, MODE_PRIVATE))) {
            out.writeUTF(locale);
            out.writeInt(config.mcc);
            out.writeInt(config.mnc);
        } catch (IOException e) {
            // the next start compares again
        }
        if (changed) {
            model.startLoader(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Home pressed again: close the open folder, then leave edit mode.
        if (isFolderOpen()) {
            closeFolder();
        } else if (sEditMode) {
            exitEditMode();
        }
    }

    @Override
    public void onBackPressed() {
        if (isFolderOpen()) {
            closeFolder();
        } else if (sEditMode) {
            exitEditMode();
        }
    }

    public LauncherModel getLauncherModel() {
        return model;
    }

    /**
     * Lets the user pick a wallpaper with the system's wallpaper choosers.
     */
    public void chooseWallpaper() {
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }

    /**
     * Draws the home screen as it is into canvas, scaled to the size of view (a preview).
     */
    public void drawWorkspaceOn(Canvas canvas, View view) {
        canvas.save();
        canvas.scale((float) view.getWidth() / rootView.getWidth(),
                (float) view.getHeight() / rootView.getHeight());
        rootView.draw(canvas);
        canvas.restore();
    }

    CellLayout addPage() {
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutCellRect(spec);
        CellLayout page = new CellLayout(this, iconColumns * iconRows, iconColumns, iconRows, spec);
        workspace.addView(page);
        sMaxScreen = workspace.getChildCount() - 1;
        if (sEditMode) {
            page.beginDrag();
        }
        return page;
    }

    private BubbleTextView createIcon(ItemInfo item, int index) {
        BubbleTextView view = new BubbleTextView(this);
        view.setLayoutParams(new CellLayout$LayoutParams(index, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTag(item);
        view.setText(item.getTitle());
        ItemCache.getInstance((LauncherApplication) getApplication()).applyIconToView(view, true);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (sEditMode || workspace.isDragging()) {
            return;
        }
        if (tag instanceof FolderInfo) {
            folderOpenPending = true;
            workspace.setTouchLocked(true);
            workspace.post(new FolderOpenRunnable(this, (FolderInfo) tag, (BubbleTextView) v));
        } else if (tag instanceof ItemInfo) {
            Intent intent = new Intent(((ItemInfo) tag).getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startGuarded(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getParent() == openFolderLayout) {
            // Dragged out of the open folder: the item leaves it for the current page.
            AtomItemInfo item = (AtomItemInfo) v.getTag();
            FolderInfo folder = openFolderInfo;
            folder.removeItem(item);
            closeFolder();
            CellLayout page = workspace.getPage(workspace.getCurrentPage());
            if (page.isFull()) {
                page = addPage();
                workspace.setCurrentPage(workspace.getChildCount() - 1);
            }
            BubbleTextView view = createIcon(item, page.getCellCount());
            page.addViewAt(view, page.getCellCount(), true);
            workspace.savePositions(page);
            v = view;
        }
        enterEditMode();
        if (v.getParent() instanceof CellLayout && v.getParent().getParent() == workspace) {
            workspace.startDrag((BubbleTextView) v);
        }
        return true;
    }

    void enterEditMode() {
        if (!sEditMode) {
            sEditMode = true;
            for (int i = 0; i < workspace.getChildCount(); i++) {
                workspace.getPage(i).beginDrag();
            }
            dock.beginDrag();
        }
    }

    void exitEditMode() {
        sEditMode = false;
        for (int i = 0; i < workspace.getChildCount(); i++) {
            workspace.getPage(i).endDrag();
        }
        dock.endDrag();
    }

    public boolean isFolderOpen() {
        return openFolderInfo != null;
    }

    /**
     * Shows the folder's items in a panel over the workspace; a tap outside the panel closes it.
     */
    public void openFolder(FolderInfo info, View folderView) {
        if (isFolderOpen()) {
            closeFolder();
        }
        openFolderInfo = info;
        openFolderView = folderView;
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0x99000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutPageCellRect(spec);
        int columns = IconGridLayout.pageColumnCount;
        int rows = IconGridLayout.pageRowCount;
        openFolderLayout = new CellLayout(this, columns * rows, columns, rows, spec);
        openFolderLayout.setBackgroundColor(0xFF3A4654);
        openFolderLayout.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, spec.offsetY * 2 + spec.height * rows);
        lp.topMargin = folderView.getBottom() + ((View) folderView.getParent()).getTop();
        overlay.addView(openFolderLayout, lp);
        rootView.addView(overlay);
        openFolderParent = overlay;
        refreshOpenFolder();
    }

    void refreshOpenFolder() {
        if (!isFolderOpen()) {
            return;
        }
        openFolderLayout.removeAllCells();
        for (Object item : openFolderInfo.getContents()) {
            openFolderLayout.addViewAt(createIcon((ItemInfo) item, openFolderLayout.getCellCount()),
                    openFolderLayout.getCellCount(), true);
        }
    }

    void closeFolder() {
        workspace.closeFolder(openFolderInfo, openFolderView, openFolderParent, effectsAnimationEnabled);
        openFolderInfo = null;
        openFolderView = null;
        openFolderParent = null;
        openFolderLayout = null;
    }

    /**
     * Every icon of the pages and the dock.
     */
    private ArrayList<BubbleTextView> allIcons() {
        ArrayList<BubbleTextView> icons = new ArrayList<BubbleTextView>();
        for (int i = 0; i <= workspace.getChildCount(); i++) {
            CellLayout layout = i < workspace.getChildCount() ? workspace.getPage(i) : dock;
            for (int j = 0; j < layout.getCellCount(); j++) {
                icons.add((BubbleTextView) layout.getViewAt(j));
            }
        }
        return icons;
    }

    private static boolean isOf(ItemInfo item, ArrayList entries) {
        ComponentName component = item.getIntent() == null ? null : item.getIntent().getComponent();
        for (Object entry : entries) {
            if (component != null && component.equals(((SortableItem) entry).getComponentName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void startBinding() {
        binding = true;
        for (int i = 0; i < workspace.getChildCount(); i++) {
            workspace.getPage(i).removeAllCells();
        }
        workspace.removeAllViews();
        dock.removeAllCells();
    }

    @Override
    public void bindItems(ArrayList items) {
        for (Object o : items) {
            ItemInfo item = (ItemInfo) o;
            CellLayout layout;
            if (item.getContainer() == -200) {
                layout = dock;
            } else if (item.getContainer() == -100) {
                while (workspace.getChildCount() <= item.getScreen()) {
                    addPage();
                }
                layout = workspace.getPage(item.getScreen());
            } else {
                continue;
            }
            layout.addViewAt(createIcon(item, item.getPosition()), item.getPosition(), true);
        }
    }

    @Override
    public void finishBinding() {
        if (workspace.getChildCount() == 0) {
            addPage();
        }
        binding = false;
        workspace.requestLayout();
    }

    @Override
    public void stopBinding() {
        binding = false;
    }

    /**
     * While the model loads, the half-bound pages take no touches.
     */
    @Override
    public void setBusy(boolean busy) {
        workspace.setTouchLocked(busy);
    }

    @Override
    public boolean isLoading() {
        return binding;
    }

    @Override
    public void bindAppWidget(LauncherAppWidgetInfo item) {
        // No page of this home screen hosts widgets (isLauncherWidgetScreen).
    }

    @Override
    public void bindFolder(BindCallback callback) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() instanceof FolderInfo && icon.getIconDrawable() == callback) {
                icon.refreshFolder();
            }
        }
    }

    @Override
    public void bindItemWithName(ItemInfo item, String name, BindCallback bindCallback) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() == item) {
                icon.setText(name);
                icon.setBitmapDrawable(bindCallback);
            }
        }
    }

    @Override
    public void bindFolderItems(ArrayList list) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() instanceof FolderInfo) {
                icon.refreshFolder();
            }
        }
        refreshOpenFolder();
    }

    @Override
    public void bindApps(ArrayList apps, boolean start) {
        bindItems(apps);
    }

    @Override
    public void bindPageItems(ArrayList items, int startIndex, int pageBoundary) {
        bindItems(items);
    }

    @Override
    public void updateItem(AtomItemInfo item) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() == item) {
                icon.setText(item.getTitle());
                ItemCache.getInstance((LauncherApplication) getApplication()).applyIconToView(icon, true);
            }
        }
    }

    /**
     * The entries (SortableItem) of apps whose state changed: their icons show it.
     */
    @Override
    public void updateItems(ArrayList items) {
        removeItems(items);
    }

    /**
     * The entries (SortableItem) of apps that were added or updated: their icons show the new label
     * and icon.
     */
    @Override
    public void removeItems(ArrayList packages) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() instanceof AtomItemInfo && isOf((ItemInfo) icon.getTag(), packages)) {
                updateItem((AtomItemInfo) icon.getTag());
            }
        }
    }

    /**
     * The entries (SortableItem) of removed apps: their icons leave the home screen and the store.
     */
    @Override
    public void removeApps(ArrayList apps, boolean removeWidget) {
        for (BubbleTextView icon : allIcons()) {
            ItemInfo item = (ItemInfo) icon.getTag();
            if (item instanceof AtomItemInfo && isOf(item, apps)) {
                CellLayout layout = (CellLayout) icon.getParent();
                layout.removeViewFromGrid(icon);
                layout.relayout();
                LauncherModel.deleteItem(this, item, false);
            }
        }
    }
}
