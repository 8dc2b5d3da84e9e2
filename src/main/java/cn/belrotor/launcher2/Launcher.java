package cn.belrotor.launcher2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.fmquicksearch.ui.SearchPanel;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.MenuDialog;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.LockHelper;
import cn.belrotor.launcher2.util.PreferenceStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.launchercommon.plugin.PluginManager;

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
    /** The container of the dock's items (DockbarItemInfo). */
    static final long CONTAINER_DOCK = -101;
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
    CellLayout dock;
    /** The recently opened apps, shown in the workspace's place by two Back presses in a row. */
    TaskView taskView;
    /** The last Back was pressed on the home screen with nothing open. */
    private boolean backPressedOnHome;
    /** The drag started in the dock, whose touches then come to the dock, not the workspace. */
    private boolean dockDrag;
    private FrameLayout rootView;
    private View wallpaperBar;
    private LauncherModel model;
    private boolean binding;

    FolderInfo openFolderInfo;
    View openFolderView;
    ViewGroup openFolderParent;
    private CellLayout openFolderLayout;
    boolean folderOpenPending;

    /** The theme (current_theme) the icons were loaded with. */
    private String loadedTheme;

    Dialog listDialog;
    boolean listDialogShown;
    GardenView gardenView;
    /** Holds the items of screens below 0; no page of this home screen has them. */
    View widgetContainer;
    /** The icon pack of the app's own theme (ThemeManager.getIconPack()). */
    public static String defaultThemePackage = "";
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    private static int lastOrientation;
    private Handler handler;
    final DockAnimHelper dockAnimHelper = new DockAnimHelper(this);
    final HubController hubController = new HubController();
    private float touchX;
    private float touchY;

    static final int REQUEST_PICK_SHORTCUT = 20;
    static final int REQUEST_CREATE_SHORTCUT = 21;
    static final int REQUEST_PICK_APPWIDGET = 22;
    static final int REQUEST_CREATE_APPWIDGET = 23;
    static final int APPWIDGET_HOST_ID = 1024;
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** 3: widgets share the icon pages (the widget settings' "widget_layer_mode"). */
    public static int widgetLayerMode = 3;
    LauncherAppWidgetHost appWidgetHost;
    /** Refreshes the view of the item a message 23 carries (badges, download progress). */
    Handler mainHandler;
    Handler viewBinder;
    Object pendingAddInfo;
    private NotesObserver notesObserver;
    private BroadcastReceiver shortcutReceiver;
    SearchPanel searchView;

    private final StateListener badgeListener = new StateListener() {
        @Override
        public void onStateChanged(Object provider, Object state) {
            showBadge(provider, (Integer) state);
        }
    };

    /** Gives the plugins' messages (PluginMessageHandler) a place for their flags. */
    PreferenceStore pluginPrefs;
    /** The plugin's last unread count, also for icons bound after it came. */
    private int gmailCount;

    public static boolean isEditMode() {
        return sEditMode;
    }

    public static boolean isPortrait() {
        return sPortrait;
    }

    /**
     * In the page modes other than 3 (widget_layer_mode) a page that holds a widget is a widget
     * page: new widgets and the shortcuts placed on widget pages go there, new app icons do not.
     */
    public static boolean isLauncherWidgetScreen(int screen) {
        if (widgetLayerMode != 3) {
            for (Object o : ItemCache.getInstance(LauncherModel.application).getAllItems()) {
                if (o instanceof LauncherAppWidgetInfo && ((ItemInfo) o).getContainer() == -100
                        && ((ItemInfo) o).getScreen() == screen) {
                    return true;
                }
            }
        }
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
        // In edit mode a bar offers the wallpapers: the system's choosers or the online screen. It
        // sits at the bottom, low (plain text buttons), below the delete marks at the dock icons' tops.
        wallpaperBar = findViewById(R.id.wallpaper_bar);
        findViewById(R.id.wallpaper_system).setOnClickListener(new LauncherClickListener(this));
        findViewById(R.id.wallpaper_online).setOnClickListener(new WallpaperOpenListener(this));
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
        taskView = new TaskView(this);
        taskView.setVisibility(View.GONE);
        FrameLayout.LayoutParams taskLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        taskLp.bottomMargin = dock.getLayoutParams().height;
        rootView.addView(taskView, rootView.indexOfChild(workspace) + 1, taskLp);
        hardwareAccelFlag = (getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        sEditMode = false;

        LauncherApplication app = (LauncherApplication) getApplication();
        setupSearchWidgetsAndBadges();
        model = app.attachLauncher(this);
        model.startLoader(this);
        new DataLoadTask(this).execute(new Void[0]);
        setupItemMenuAndOrientation();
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
        // Home pressed again: close the open folder, then leave edit mode, or hide the task view.
        if (isFolderOpen()) {
            closeFolder();
        } else if (sEditMode) {
            exitEditMode();
        } else if (taskView.getVisibility() == View.VISIBLE) {
            workspace.post(new ShowWorkspaceRunnable(this));
        }
    }

    /**
     * Closes the open folder, leaves edit mode or hides the task view; pressed twice in a row on
     * the home screen with nothing open, it shows the task view (doubleBackToShowTaskbar).
     */
    @Override
    public void onBackPressed() {
        boolean again = backPressedOnHome;
        backPressedOnHome = false;
        if (isFolderOpen()) {
            closeFolder();
        } else if (sEditMode) {
            exitEditMode();
        } else if (taskView.getVisibility() == View.VISIBLE) {
            workspace.post(new ShowWorkspaceRunnable(this));
        } else if (!again) {
            backPressedOnHome = searchView.getVisibility() != View.VISIBLE;
        } else if (LauncherConfig.getInstance(this).doubleBackToShowTaskbar) {
            workspace.setVisibility(View.INVISIBLE);
            workspace.setShown(false);
            taskView.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme applied in the gallery meanwhile: the icons load again, not from the stored ones.
        String theme = PreferenceManager.getDefaultSharedPreferences(this).getString("current_theme", "");
        if (loadedTheme != null && !loadedTheme.equals(theme)) {
            ItemCache.getInstance((LauncherApplication) getApplication()).setIgnoreDbIcon(true);
            model.startLoader(this);
        }
        loadedTheme = theme;
        // The shortcut settings' "shortcut_enable_tag" switches the shortcut icons' marker.
        if (BubbleTextView.setShortcutBadgeVisible(
                SettingsHelper.getInstance(this).getPreferences().getBoolean("shortcut_enable_tag", true))) {
            for (BubbleTextView icon : allIcons()) {
                icon.invalidate();
            }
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

    BubbleTextView createIcon(ItemInfo item, int index) {
        BubbleTextView view = new BubbleTextView(this);
        view.setLayoutParams(new CellLayoutParams(index, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTag(item);
        view.setText(item.getTitle());
        ItemCache.getInstance((LauncherApplication) getApplication()).applyIconToView(view, true);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        if (item instanceof AtomItemInfo) {
            ((AtomItemInfo) item).initPromoItem(this, new WorkspaceItemListener(this));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (sEditMode || workspace.isDragging()) {
            if (sEditMode && tag instanceof AtomItemInfo) {
                onEditModeClick((BubbleTextView) v, (AtomItemInfo) tag);
            }
            return;
        }
        if (tag instanceof FolderInfo) {
            folderOpenPending = true;
            workspace.setTouchLocked(true);
            workspace.post(new FolderOpenRunnable(this, (FolderInfo) tag, (BubbleTextView) v));
        } else if (tag instanceof AtomItemInfo && ((AtomItemInfo) tag).getPromoItem() != null) {
            // A promoted app: download, pause, resume or install it.
            ((AtomItemInfo) tag).getPromoItem().onAction();
        } else if (tag instanceof ItemInfo && openBrowserShortcut(((ItemInfo) tag).getIntent())) {
            // the browser's navigation or home page
        } else if (tag instanceof ItemInfo) {
            Intent intent = new Intent(((ItemInfo) tag).getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (tag instanceof AtomItemInfo) {
                // the click is recorded for the sort by use
                ((AtomItemInfo) tag).updateTaskbarOrder(this, System.currentTimeMillis());
            }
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
        dockDrag = v.getParent() == dock;
        if (dockDrag || v.getParent() instanceof CellLayout && v.getParent().getParent() == workspace) {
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
            wallpaperBar.setVisibility(View.VISIBLE);
        }
    }

    void exitEditMode() {
        sEditMode = false;
        for (int i = 0; i < workspace.getChildCount(); i++) {
            workspace.getPage(i).endDrag();
        }
        dock.endDrag();
        wallpaperBar.setVisibility(View.GONE);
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
        // While the folder is open the screen keeps its orientation and the model is busy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        model.setBusy(true);
        FrameLayout overlay = new FrameLayout(this);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
        openFolderLayout = addOverlayGrid(this, overlay, 0xFF3A4654,
                folderView.getBottom() + ((View) folderView.getParent()).getTop());
        rootView.addView(overlay);
        openFolderParent = overlay;
        refreshOpenFolder();
    }

    /**
     * Dims the overlay and adds to it, topMargin down, a one-page grid of the given colour that
     * keeps its taps from the overlay; the open folder and the hidden-apps garden show one.
     */
    static CellLayout addOverlayGrid(Launcher launcher, FrameLayout overlay, int color, int topMargin) {
        overlay.setBackgroundColor(0x99000000);
        LayoutSpec spec = new LayoutSpec();
        IconGridLayout.layoutPageCellRect(spec);
        int columns = IconGridLayout.pageColumnCount;
        int rows = IconGridLayout.pageRowCount;
        CellLayout cells = new CellLayout(launcher, columns * rows, columns, rows, spec);
        cells.setBackgroundColor(color);
        cells.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, spec.offsetY * 2 + spec.height * rows);
        lp.topMargin = topMargin;
        overlay.addView(cells, lp);
        return cells;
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

    /** The folder closes; the screen may turn again and the model is no longer held busy. */
    void closeFolder() {
        new PendingRestoreRunnable(this).run();
        openFolderParent = null;
        openFolderLayout = null;
    }

    /**
     * Every icon of the pages and the dock.
     */
    ArrayList<BubbleTextView> allIcons() {
        ArrayList<BubbleTextView> icons = new ArrayList<BubbleTextView>();
        for (int i = 0; i <= workspace.getChildCount(); i++) {
            CellLayout layout = i < workspace.getChildCount() ? workspace.getPage(i) : dock;
            for (int j = 0; j < layout.getCellCount(); j++) {
                if (layout.getViewAt(j) instanceof BubbleTextView) {
                    icons.add((BubbleTextView) layout.getViewAt(j));
                }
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
                continue; // hidden: shown in the garden (showGarden)
            } else if (item.getContainer() == -100) {
                while (workspace.getChildCount() <= item.getScreen()) {
                    addPage();
                }
                layout = workspace.getPage(item.getScreen());
            } else if (item.getContainer() == CONTAINER_DOCK) {
                layout = dock;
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
        showBadges();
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

    /**
     * The widget's view takes a cell of its page. A long press on it enters edit mode; there a tap
     * asks to remove it.
     */
    @Override
    public void bindAppWidget(LauncherAppWidgetInfo item) {
        int id = item.getAppWidgetId();
        View view = appWidgetHost.createView(this, id,
                AppWidgetManager.getInstance(this).getAppWidgetInfo(id));
        view.setTag(item);
        view.setLayoutParams(new CellLayoutParams(item.getPosition(), ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                enterEditMode();
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (sEditMode) {
                    new IosLikeDialogBuilder(Launcher.this).setTitle(R.string.delete_item_title)
                            .setPositiveButton(R.string.ok_button, new View.OnClickListener() {
                                @Override
                                public void onClick(View button) {
                                    removeWidget(v);
                                }
                            })
                            .setNegativeButton(R.string.cancel_button, null).show();
                }
            }
        });
        while (workspace.getChildCount() <= item.getScreen()) {
            addPage();
        }
        workspace.getPage(item.getScreen()).addViewAt(view, item.getPosition(), true);
    }

    /** The widget leaves its page and the store (LauncherWidgetManager), and its host id is freed. */
    void removeWidget(View view) {
        LauncherAppWidgetInfo item = (LauncherAppWidgetInfo) view.getTag();
        CellLayout layout = (CellLayout) view.getParent();
        layout.removeViewFromGrid(view);
        layout.relayout();
        workspace.savePositions(layout);
        LauncherWidgetManager.getInstance(this).removeWidget(item, true);
        appWidgetHost.deleteAppWidgetId(item.getAppWidgetId());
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
        refreshApps(items);
    }

    /**
     * The entries (SortableItem) of apps that were added or updated: their icons show the new label
     * and icon.
     */
    @Override
    public void refreshApps(ArrayList apps) {
        for (BubbleTextView icon : allIcons()) {
            if (icon.getTag() instanceof AtomItemInfo && isOf((ItemInfo) icon.getTag(), apps)) {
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
                LauncherModel.post(new RemoveItemTask(model, this, item));
            }
        }
    }

    /**
     * From onCreate: the settings the item menu reads, the command handler, a long press on the
     * dock beside its icons opens the garden, and after a turn of the screen the orientation tip.
     */
    private void setupItemMenuAndOrientation() {
        prefs = SettingsHelper.getInstance(this).getPreferences();
        prefsEditor = prefs.edit();
        handler = new LauncherHandler(this);
        dock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showGarden();
                return true;
            }
        });
        int orientation = getResources().getConfiguration().orientation;
        if (lastOrientation != 0 && lastOrientation != orientation
                && getSharedPreferences("home_settings", MODE_PRIVATE).getBoolean("orientation_changed_tip", true)) {
            showOrientationTip();
        }
        lastOrientation = orientation;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = ev.getRawX();
            touchY = ev.getRawY();
            backPressedOnHome = false; // a touch between two Back presses: not in a row
        }
        if (dockDrag && workspace.isDragging()) {
            // The workspace moves the icon dragged from the dock, in its own coordinates.
            int[] at = new int[2];
            workspace.getLocationInWindow(at);
            MotionEvent event = MotionEvent.obtain(ev);
            event.offsetLocation(-at[0], -at[1]);
            workspace.onSyntheticTouch(event, true);
            event.recycle();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * In edit mode a tap on the delete mark (drawn on the items that are not isDeletedWithPackage)
     * asks to remove the item, elsewhere it opens the item menu.
     */
    private void onEditModeClick(BubbleTextView view, AtomItemInfo item) {
        if (!item.isDeletedWithPackage() && touchedDeleteMark(view)) {
            new IosLikeDialogBuilder(this).setTitle(R.string.delete_item_title)
                    .setPositiveButton(R.string.ok_button, new ItemClickListener(this, item, view))
                    .setNegativeButton(R.string.cancel_button, null).show();
        } else {
            view.setSelected(true);
            showItemMenu(view, item);
        }
    }

    /** Whether the last touch fell on the view's delete mark. */
    boolean touchedDeleteMark(BubbleTextView view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.isInDeleteRegion(touchX - at[0], touchY - at[1]);
    }

    /** The item menu: its rows fit the item (hidden or not, locked or not) and the applied theme. */
    void showItemMenu(View view, AtomItemInfo item) {
        String[] component = resolveComponent(item.getIntent());
        Cursor c = getContentResolver().query(AppLockUris.notifyUri, projection, "pkgName=? AND className=?",
                new String[] {component[0], component[1]}, null);
        boolean locked = c.getCount() > 0;
        c.close();
        String iconPack = ((LauncherApplication) getApplication()).getIconCache().getIconPack();
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.rename_button));
        rows.add(getString(item.getContainer() == -200 ? R.string.unhide_button : R.string.hide_button));
        rows.add(getString(locked ? R.string.applock_list_title : R.string.applock_verifybox_title));
        rows.add(getString(defaultThemePackage.equals(iconPack) ? R.string.design : R.string.replace));
        rows.add(getString(R.string.add_shortcut_button));
        rows.add(getString(R.string.appliction_review));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new ItemMenuClickListener(this, view, item, iconPack));
        listDialog = new Dialog(this);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(list);
        listDialog.setOnCancelListener(new DialogCancelListener(this));
        listDialog.show();
        listDialogShown = true;
    }

    /** Renaming and locking need an installed launcher plugin. */
    static boolean isPluginEnabled() {
        return !PluginManager.getInstance(LauncherModel.application).queryPlugins(null).isEmpty();
    }

    static void showRenameDialog(Launcher launcher, View view, AtomItemInfo item) {
        EditText edit = new EditText(launcher);
        edit.setText(item.getTitle());
        new IosLikeDialogBuilder(launcher).setTitle(R.string.rename_title).setView(edit)
                .setPositiveButton(R.string.ok_button, new RenameClickListener(launcher, edit, item, view))
                .setNegativeButton(R.string.cancel_button, null).show();
    }

    static void showHideAppPrompt(Launcher launcher, SharedPreferences prefs) {
        CheckBox check = new CheckBox(launcher);
        check.setText(R.string.hide_prompt_check);
        new IosLikeDialogBuilder(launcher).setTitle(R.string.hide_prompt_title)
                .setMessage(launcher.getString(R.string.hide_prompt_message)).setView(check)
                .setPositiveButton(R.string.ok_button, new HidePromptClickListener(launcher, check, prefs)).show();
    }

    /**
     * The item's icon leaves the page or garden it was on; an item no longer hidden shows at its
     * place on the desktop.
     */
    static void removeShortcut(Launcher launcher, AtomItemInfo item, boolean hidden) {
        ArrayList<BubbleTextView> icons = launcher.allIcons();
        if (launcher.gardenView != null) {
            for (int i = 0; i < launcher.gardenView.cells.getCellCount(); i++) {
                icons.add((BubbleTextView) launcher.gardenView.cells.getViewAt(i));
            }
        }
        for (BubbleTextView icon : icons) {
            if (icon.getTag() == item) {
                CellLayout layout = (CellLayout) icon.getParent();
                layout.removeViewFromGrid(icon);
                layout.relayout();
            }
        }
        if (!hidden) {
            while (launcher.workspace.getChildCount() <= item.getScreen()) {
                launcher.addPage();
            }
            CellLayout page = launcher.workspace.getPage(item.getScreen());
            int position = Math.min(item.getPosition(), page.getCellCount());
            page.addViewAt(launcher.createIcon(item, position), position, true);
        }
    }

    static void removeItemFromWorkspace(Launcher launcher, AtomItemInfo item, View view) {
        CellLayout layout = (CellLayout) view.getParent();
        layout.removeViewFromGrid(view);
        layout.relayout();
        if (layout.getParent() == launcher.workspace) {
            launcher.workspace.savePositions(layout);
        }
        LauncherModel.post(new DeleteItemTask(launcher.model, launcher, item, false));
    }

    static void openAppReview(Launcher launcher, AtomItemInfo item) {
        String packageName = resolveComponent(item.getIntent())[0];
        launcher.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** Only the item menu's own dialog can be pending here. */
    void dismissPendingPopups() {
        if (listDialog != null) {
            listDialog.dismiss();
        }
    }

    /** The garden shows the hidden items (container -200) in their order. */
    void showGarden() {
        if (gardenView != null) {
            return;
        }
        ArrayList<ItemInfo> hidden = new ArrayList<ItemInfo>();
        for (Object o : model.getItemCache().getAllItems()) {
            if (((ItemInfo) o).getContainer() == -200) {
                hidden.add((ItemInfo) o);
            }
        }
        Collections.sort(hidden, new ItemPositionComparator(model));
        gardenView = new GardenView(this);
        for (int i = 0; i < hidden.size(); i++) {
            gardenView.cells.addViewAt(createIcon(hidden.get(i), i), i, true);
        }
        rootView.addView(gardenView);
    }

    void hideGarden() {
        gardenView.close();
    }

    /**
     * The app's item as one of the given class (DockbarItemInfo in the dock, AppItemInfo on a
     * page): the cache makes it anew from its intent, which names the class, for the icon to show.
     */
    ItemInfo retype(BubbleTextView view, Class type) {
        ItemInfo item = (ItemInfo) view.getTag();
        Intent intent = new Intent(item.getIntent()).putExtra("mobi.ralvoto.launcher.shortcut", type.getName());
        LauncherModel.deleteItem(this, item, false);
        ItemInfo typed = model.getItemCache().createItemFromIntent(intent);
        typed.setTitle(item.getTitle(), false);
        view.setTag(typed);
        return typed;
    }

    /** The item goes into the garden (container -200), as a hidden item does. */
    void addToDock(ItemInfo item) {
        model.hideItem((AtomItemInfo) item);
        removeShortcut(this, (AtomItemInfo) item, true);
    }

    void closeFolderOrGarden() {
        if (isFolderOpen()) {
            closeFolder();
        } else if (gardenView != null) {
            hideGarden();
        }
    }

    static void showToastResource(Launcher launcher, int resId) {
        Toast.makeText(launcher, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sort 0 orders the desktop icons by title, sort 1 by how often they are opened (their rank),
     * then by title.
     */
    void setIconSort(int sort) {
        ArrayList<ItemInfo> desktop = new ArrayList<ItemInfo>();
        for (Object o : model.getItemCache().getAllItems()) {
            if (((ItemInfo) o).getContainer() == -100) {
                desktop.add((ItemInfo) o);
            }
        }
        Collections.sort(desktop, sort == 0 ? new ItemTitleComparator()
                : new ItemComparator(new ItemRankSorter(this)));
        int perPage = iconColumns * iconRows;
        for (int i = 0; i < desktop.size(); i++) {
            LauncherModel.moveItemInDatabase(this, desktop.get(i), -100, i / perPage, i % perPage);
        }
        model.startLoader(this);
    }

    private File backupFile() {
        return new File(getExternalFilesDir(null), "launcher_backup.db");
    }

    /** Copies the home screen's database to the backup file on the storage card. */
    void backupSettings() {
        backupFile().delete();
        LauncherProvider.getDatabase().execSQL("VACUUM INTO ?", new Object[] {backupFile().getPath()});
        showToastResource(this, R.string.settings_backup_done);
    }

    /**
     * The backup's items replace the stored ones; the home screen restarts once the model is idle.
     * Without a backup the home screen stays as it is.
     */
    void restoreSettings() {
        if (!backupFile().exists()) {
            return;
        }
        SQLiteDatabase db = LauncherProvider.getDatabase();
        db.execSQL("ATTACH DATABASE ? AS backup", new Object[] {backupFile().getPath()});
        db.beginTransaction();
        db.execSQL("DELETE FROM favorites");
        db.execSQL("INSERT INTO favorites SELECT * FROM backup.favorites");
        db.setTransactionSuccessful();
        db.endTransaction();
        db.execSQL("DETACH DATABASE backup");
        handler.sendEmptyMessage(19);
    }

    void killAndRestart() {
        BitmapScaler.restartLauncher(this);
    }

    /** Lets the screen turn with the device again. */
    void clearOrientationLock() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** After a turn of the screen: the tip offers to turn it back, or not to be shown again. */
    void showOrientationTip() {
        new AlertDialog.Builder(this).setTitle(R.string.orientation_tip_title)
                .setMultiChoiceItems(new CharSequence[] {getString(R.string.orientation_tip_check)},
                        new boolean[] {false}, new OrientationTipListener(this))
                .setPositiveButton(R.string.orientation_button, new OrientationDialogListener(this))
                .setNegativeButton(R.string.ok_button, new NoOpDialogListener(this)).show();
    }

    /**
     * From onCreate: the quick-search panel, the widget host, the INSTALL_SHORTCUT and clock-tick
     * receiver, and the badges of missed calls and notes.
     */
    private void setupSearchWidgetsAndBadges() {
        pluginPrefs = PreferenceStore.getInstance(this);
        searchView = new SearchPanel(this, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = searchView.getResult(position);
                if (result.getComponent() == null) {
                    openPage(result.getDataString());
                } else {
                    startGuarded(result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                workspace.post(new ShowPanelRunnable(Launcher.this, searchView, 0));
            }
        });
        searchView.setVisibility(View.GONE);
        rootView.addView(searchView);
        widgetLayerMode = SettingsHelper.getInstance(this).getPreferences().getInt("widget_layer_mode", 3);
        appWidgetHost = new LauncherAppWidgetHost(this, APPWIDGET_HOST_ID);
        appWidgetHost.startListening();
        mainHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                for (BubbleTextView icon : allIcons()) {
                    if (msg.what == 23 && icon.getTag() == msg.obj) {
                        icon.invalidate();
                    }
                }
                return true;
            }
        });
        viewBinder = mainHandler;
        shortcutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
                    // the clock icons show the new minute
                    ItemCache.getInstance((LauncherApplication) getApplication()).updateClockItems();
                } else if (prefs.getBoolean("shortcut_enable_repeat", true) || !hasShortcut(intent)) {
                    // "shortcut_position" 0 puts new shortcuts on the widget pages, when there are any
                    installShortcut(intent, null, Boolean.valueOf(widgetLayerMode != 3
                            && prefs.getInt("shortcut_position", 0) == 0));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_SHORTCUT);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(shortcutReceiver, filter);
        CallLogObserver.getInstance().register(this);
        CallLogObserver.getInstance().setListener(badgeListener);
        notesObserver = new NotesObserver(this, mainHandler);
        notesObserver.register();
        notesObserver.setListener(badgeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shortcutReceiver);
        CallLogObserver.getInstance().clearListener(badgeListener);
        CallLogObserver.getInstance().unregister();
        notesObserver.unregister();
        appWidgetHost.stopListening();
        ((LauncherApplication) getApplication()).unbindPlugins(null);
    }

    /** The menu key opens the options menu: add a shortcut or a widget (MenuItemClickListener). */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && searchView.getVisibility() == View.VISIBLE) {
            workspace.post(new ShowPanelRunnable(this, searchView, 0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            new MenuDialog(this, new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_list_item_1, getResources().getTextArray(R.array.options_menu)),
                    new MenuItemClickListener(this)).show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void openShortcutPicker() {
        Intent pick = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pick.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        startActivityForResult(pick, REQUEST_PICK_SHORTCUT);
    }

    public void pickAppWidget() {
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetHost.allocateAppWidgetId());
        startActivityForResult(pick, REQUEST_PICK_APPWIDGET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 13 || requestCode == 14) && resultCode == RESULT_OK) {
            applyIconDesign(requestCode, data);
            return;
        }
        if (requestCode < REQUEST_PICK_SHORTCUT || requestCode > REQUEST_CREATE_APPWIDGET) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        int widgetId = data == null ? -1 : data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (resultCode != RESULT_OK) {
            if (widgetId != -1) {
                appWidgetHost.deleteAppWidgetId(widgetId);
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_SHORTCUT:
                startActivityForResult(data, REQUEST_CREATE_SHORTCUT);
                break;
            case REQUEST_CREATE_SHORTCUT:
                installShortcut(data, pendingAddInfo, Boolean.FALSE);
                break;
            case REQUEST_PICK_APPWIDGET:
                AppWidgetProviderInfo provider =
                        AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
                if (provider.configure != null) {
                    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    configure.setComponent(provider.configure);
                    configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    startActivityForResult(configure, REQUEST_CREATE_APPWIDGET);
                    break;
                }
                // no configuration screen: the widget goes on the page now
            case REQUEST_CREATE_APPWIDGET:
                Intent intent = new Intent();
                intent.putExtra("mobi.ralvoto.launcher.shortcut", LauncherAppWidgetInfo.class.getName());
                LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) ItemCache.getInstance(
                        (LauncherApplication) getApplication()).createItemFromIntent(intent);
                info.setAppWidgetId(widgetId);
                CellLayout page = widgetLayerMode == 3 ? pageWithRoom() : widgetPageWithRoom();
                if (page == null) {
                    page = addPage();
                }
                info.setContainer(-100);
                info.setScreen(workspace.indexOfChild(page));
                info.setPosition(page.getCellCount());
                LauncherWidgetManager.getInstance(this).addWidget(info, true);
                bindAppWidget(info);
                break;
        }
    }

    /** The current page, or a new last page when it is full or a widget page. */
    private CellLayout pageWithRoom() {
        CellLayout page = workspace.getPage(workspace.getCurrentPage());
        if (page.isFull() || isLauncherWidgetScreen(workspace.getCurrentPage())) {
            page = addPage();
        }
        return page;
    }

    /** The first widget page with room; null when there is none. */
    private CellLayout widgetPageWithRoom() {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            if (isLauncherWidgetScreen(i) && !workspace.getPage(i).isFull()) {
                return workspace.getPage(i);
            }
        }
        return null;
    }

    /** Whether a shortcut with the intent an INSTALL_SHORTCUT intent carries is stored already. */
    private boolean hasShortcut(Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        for (Object o : model.getItemCache().getShortcutItems()) {
            if (intent != null && intent.filterEquals(((ItemInfo) o).getIntent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the shortcut an INSTALL_SHORTCUT intent (or a shortcut picker) describes: its intent,
     * name and icon extras become an icon at the end of the current page (of a widget page with
     * room when onWidgetPages), stored in favorites. An intent that makes no item (the
     * presenter's) adds nothing.
     */
    public void installShortcut(Intent data, Object pendingAddInfo, Boolean onWidgetPages) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return; // nothing for the shortcut to start: the request is ignored
        }
        if (!intent.hasExtra("mobi.ralvoto.launcher.shortcut")) {
            intent.putExtra("mobi.ralvoto.launcher.shortcut", ShortcutInfo.class.getName());
        }
        ItemCache cache = ItemCache.getInstance((LauncherApplication) getApplication());
        ItemInfo item = cache.createItemFromIntent(intent);
        if (item == null) {
            return;
        }
        item.setTitle(data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME), false);
        CellLayout page = onWidgetPages.booleanValue() ? widgetPageWithRoom() : null;
        if (page == null) {
            page = pageWithRoom();
        }
        LauncherModel.post(new AddItemTask(this, item, -100, workspace.indexOfChild(page), page.getCellCount()));
        // The icon given as a bitmap is drawn as the theme draws icons, as one named by a resource is.
        Bitmap bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap icon = bitmap != null ? ((LauncherApplication) getApplication()).loadIconFromDrawable(
                new BitmapDrawable(getResources(), bitmap), 0, 0, null)
                : loadIconResource((Intent.ShortcutIconResource) data.getParcelableExtra(
                        Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
        if (icon != null) {
            cache.setItemIcon((AtomItemInfo) item, icon);
        }
        page.addViewAt(createIcon(item, page.getCellCount()), page.getCellCount(), true);
    }

    /** The drawable an icon resource names, drawn as the theme draws icons; null if it can't be had. */
    private Bitmap loadIconResource(Intent.ShortcutIconResource resource) {
        if (resource == null) {
            return null;
        }
        try {
            Resources res = getPackageManager().getResourcesForApplication(resource.packageName);
            Drawable drawable = res.getDrawable(res.getIdentifier(resource.resourceName, null, null), null);
            return ((LauncherApplication) getApplication()).loadIconFromDrawable(drawable, 0, 0, null);
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            return null; // the intent's own icon stays
        }
    }

    /** The counts as they are when the items are bound. */
    private void showBadges() {
        showBadge(CallLogObserver.getInstance(), (Integer) CallLogObserver.getInstance().getState(null));
        showBadge(notesObserver, notesObserver.getNoteCount());
        setGmailCount(gmailCount);
    }

    /** Missed calls show on the phone app's icons, the note count on the note hub's. */
    private void showBadge(Object provider, int count) {
        if (provider instanceof CallLogObserver) {
            ResolveInfo dialer = getPackageManager().resolveActivity(new Intent(Intent.ACTION_DIAL), 0);
            if (dialer != null) {
                showBadge(dialer.activityInfo.packageName, null, count);
            }
        } else {
            showBadge(null, LauncherUrls.hubStartAction, count);
        }
    }

    /** The plugin's count of unread mails shows on Gmail's icons. */
    public void setGmailCount(int count) {
        gmailCount = count;
        showBadge("com.google.android.gm", null, count);
    }

    private void showBadge(String packageName, String action, int count) {
        for (BubbleTextView icon : allIcons()) {
            ItemInfo item = (ItemInfo) icon.getTag();
            Intent intent = item.getIntent();
            if (item instanceof AtomItemInfo && intent != null && (action != null ? action.equals(intent.getAction())
                    : intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName()))) {
                item.setCount(count);
                if (count > 0) {
                    mainHandler.post(new BadgeMessageRunnable(this, (AtomItemInfo) item));
                } else {
                    icon.invalidate();
                }
            }
        }
    }

    /** The search key opens the quick-search page over the home screen. */
    @Override
    public boolean onSearchRequested() {
        workspace.setVisibility(View.INVISIBLE);
        workspace.setShown(false);
        searchView.show();
        return true;
    }

    /**
     * A browser shortcut (intent extra "type"): the navigation page or the home page in the
     * chosen browser. false for any other intent.
     */
    private boolean openBrowserShortcut(Intent intent) {
        String type = intent == null ? null : intent.getStringExtra("type");
        SharedPreferences prefs = SettingsHelper.getInstance(this).getPreferences();
        if ("shortcut.browser.espierhome".equals(type)) {
            openPage(LauncherUrls.getHomeUrl(this));
        } else if (!"shortcut.browser.ralvoto".equals(type)) {
            return false;
        } else if (prefs.getString("ralvoto_page_browser", null) != null) {
            openPage(prefs.getBoolean("ralvoto_home_page", true) ? LauncherUrls.getNavigationUrl(this) : null);
        } else {
            // First use: the user picks the browser (BrowserChoiceListener) and whether it opens
            // the navigation page (HomePageToggleListener).
            List<ResolveInfo> browsers = getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0);
            ArrayAdapter<ResolveInfo> rows =
                    new ArrayAdapter<ResolveInfo>(this,
                            android.R.layout.simple_list_item_1, browsers) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setText(getItem(position).loadLabel(getPackageManager()));
                    return row;
                }
            };
            MenuDialog dialog = new MenuDialog(this, rows,
                    new BrowserChoiceListener(this, prefs, true));
            CheckBox homePage = new CheckBox(this);
            homePage.setText(R.string.browser_home_page);
            homePage.setChecked(prefs.getBoolean("ralvoto_home_page", true));
            homePage.setOnCheckedChangeListener(new HomePageToggleListener(this, prefs));
            dialog.getListView().addHeaderView(homePage);
            dialog.show();
        }
        return true;
    }

    /** Opens url (or just the browser, for null) in the chosen browser, else in the system's. */
    void openPage(String url) {
        String browser = SettingsHelper.getInstance(this).getPreferences().getString("ralvoto_page_browser", null);
        Intent intent;
        try {
            intent = browser == null ? new Intent(Intent.ACTION_VIEW) : Intent.parseUri(browser, 0);
        } catch (URISyntaxException e) {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        if (url != null) {
            intent.setData(Uri.parse(url));
        }
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 14: the designed item gets its whole icon state, the other items of the "apply to" choice
     * its rule (each keeps its own icon); "restore defaults" gives them the default state. 13: the
     * item's icon becomes the picked one. Each state is stored and the icon drawn again.
     */
    void applyIconDesign(int requestCode, Intent data) {
        LauncherApplication app = (LauncherApplication) getApplication();
        ItemCache cache = ItemCache.getInstance(app);
        if (requestCode == 13) {
            AtomItemInfo item = cache.findAtomById(data.getLongExtra("icon_shortcut_id", -1));
            IconState state = item.getIconState() != null ? item.getIconState() : new IconState();
            state.iconName = data.getStringExtra("icon_shortcut_custom_path");
            app.getAppHelper().applyIconState(item, state);
            return;
        }
        AtomItemInfo designed = data.getParcelableExtra("icon_shortcut_info");
        TraversalType scope = (TraversalType) data.getSerializableExtra("apply_rules_value_key");
        boolean restore = data.getBooleanExtra("icon_designer_restore_default_key", false);
        AtomItemInfo item = cache.findAtomById(designed.getId());
        ArrayList targets = new ArrayList();
        targets.add(item);
        if (scope != TraversalType.TRAVERSAL_ASSIGNED_VIEW) {
            targets = cache.getTraversalItems(scope, item);
        }
        IconState design = designed.getIconState();
        for (Object o : targets) {
            if (!(o instanceof AtomItemInfo)) {
                continue;
            }
            AtomItemInfo target = (AtomItemInfo) o;
            if (restore) {
                target.applyIconRule(app, null, null);
                continue;
            }
            IconState state = new IconState();
            state.iconName = target.getId() == item.getId() ? design.iconName
                    : target.getIconState() != null ? target.getIconState().iconName : null;
            state.position = design.position;
            state.type = design.type;
            state.showLabel = design.showLabel;
            state.roundedCorners = design.roundedCorners;
            state.shadow = design.shadow;
            app.getAppHelper().applyIconState(target, state);
        }
    }
}
