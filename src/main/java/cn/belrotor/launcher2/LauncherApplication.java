package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.Toast;

import cn.belrotor.fmquicksearch.QsbApplicationWrapper;
import cn.belrotor.iconloader.ComponentIconCache;
import cn.belrotor.iconloader.ThemeManager;
import cn.belrotor.launcher2.apkinstaller.ApkInstallReceiver;
import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.util.BitmapScaler;
import cn.belrotor.launcher2.util.LauncherUtil;
import cn.belrotor.launcher2.util.PreferenceStore;
import cn.belrotor.lib.IconRule;
import cn.belrotor.lib.LibInitializer;
import cn.belrotor.theme.manager.core.ThemeInitializer;
import cn.belrotor.update.InitialUpdateTask;

import java.util.LinkedList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;
import mobi.ralvoto.launchercommon.plugin.PluginManager;
import mobi.ralvoto.launchercommon.plugin.ResponseHandler;
import mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient.LicenseAppManager;
import mobi.ralvoto.lifecycle.AppLifeCycleManager;

public class LauncherApplication extends QsbApplicationWrapper implements
		Thread.UncaughtExceptionHandler {
	public static String buildLogBuilder;
	public static String buildLogTime;
	public static int launchState = 0;
	private static long startTime = SystemClock.uptimeMillis();
	private static final String className = LauncherApplication.class.getName();
	

	private ThemeManager iconCache;
	private AppHelper appHelper;
	public boolean themeInitialized;

	private AppLifeCycleManager ralvotoLoader;

	LicenseAppManager licenseClient;

	private Object lock = new Object();
	private ApkInstallReceiver apkInstallReceiver;
	public LauncherModel model;
	/** True while the model loads; ResetLoadingFlagTask clears it. */
	public boolean loading;
	Launcher launcher;
	/** The plugins that send unread counts are bound under this action. */
	static final String UNREAD_PLUGIN = "mobi.ralvoto.launchercommon.intent.action.plugin.UNREAD_MSG";
	/** Where the attached home screen's plugins send their messages. */
	private Messenger pluginClient;
	private static LauncherUtil launcherUtil;

	private Handler handler = null;
	private List activities = null;

	private static long elapsedSinceStart() {
		return SystemClock.uptimeMillis()-startTime;
	}
	
	/**
	 * Uptime is measured from when this class was loaded, not from onCreate, so state 2 becomes 3
	 * once 300000 ms (5 minutes) have passed since then.
	 */
	public static int getLaunchState() {
		// state 2 turns into state 3 once five minutes have passed since start
		if (launchState==2 && elapsedSinceStart()>300000L) {
			setLaunchState(3);
		}
		return launchState;
	}

	public static void setLaunchState(int launchStateIn) {
        launchState = launchStateIn;
    }
	
	/**
	 * Null until onCreate has run.
	 */
	public static LauncherUtil getLauncherUtil() {
		return launcherUtil;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		activities = new LinkedList();
		buildLogBuilder = getString(R.string.auto_build_log_bulder);
		buildLogTime = getString(R.string.auto_build_log_time);

		launcherUtil = LauncherUtil.getInstance(this);

		LauncherUrls.getInstance(this);
		setLaunchState(0);
		LibInitializer.getInstance().init(this);

		//themeManage
		LauncherConfig config = LauncherConfig.getInstance(this);
		iconCache = new ThemeManager(this, config.iconWidthPx);		
		
		ThemeManager.setOriginIcons(getResources(), R.array.ralvoto_theme_origion_icon);
				
		themeInitialized=ThemeInitializer.initialize(this, iconCache, LauncherConfig.getInstance(this).customDefaultThemePackage);
		
		BitmapScaler.init(this);
		
		this.appHelper = new AppHelper(this);
		model = new LauncherModel(this, appHelper);
		

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addDataScheme("package");
		registerReceiver(model, filter);

		 apkInstallReceiver = new ApkInstallReceiver();
		 registerReceiver(apkInstallReceiver, filter);

		// support for mediacards

		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);

		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		registerReceiver(model, filter);
		getContentResolver().registerContentObserver(
				FavoritesUris.notifyUri, true,
				contentObserver);

		licenseClient = LicenseAppManager.getInstance();
		// Must run before the license check below because it creates the handler that the check is
		// posted to.
		startInitialUpdates();

		// startInitialUpdates has already created the handler, so this branch posts the license
		// check to run 10000 ms (10 s) later instead of during startup.
		if(BitmapScaler.isLicenseCheckNeeded(this)){
			if (handler!=null) {
				handler.postDelayed(new ApplicationCleanupTask(this),
						10000L);
			} else {
				checkLicense();
			}
		}

	}

	/**
	 * Runs initRalvoto 8000 ms later when a handler exists, otherwise at once on the calling
	 * thread.
	 */
	protected void scheduleDelayedInit() {
		if (handler!=null) {
			handler.postDelayed(new ApplicationTask(this), 8000);
		} else {
			initRalvoto();
		}
	}

	public void initRalvoto() {
		ralvotoLoader = AppLifeCycleManager.getInstance(this);

		ralvotoLoader.addForegroundListener(new LicenseCallbackAdapter(this));
	}

	public AppLifeCycleManager getRalvotoLoader() {
		return ralvotoLoader;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// The model was registered with two filters, and a single unregister removes both.
		unregisterReceiver(model);
		unregisterReceiver(apkInstallReceiver);
		getContentResolver().unregisterContentObserver(
				this.contentObserver);
	}

	LauncherModel attachLauncher(Launcher launcher) {
		this.launcher = launcher;
		trackActivity(launcher);
		// The plugins' replies (unread counts, the screen locker page) go to the home screen through a
		// messenger of its own: the response handler that the licence manager sets later only logs.
		pluginClient = new Messenger(new ResponseHandler(new PluginMessageHandler(launcher)));
		PluginManager.getInstance(this).bindPlugin(UNREAD_PLUGIN, false, pluginClient, 0, null);
		model.setCallbacks(launcher);
		
		model.setContext(launcher);
		return model;
	}

	/**
	 * A plugin installed while the home screen runs is bound, a removed one unbound. bindPlugin binds
	 * every plugin of the action anew, so the bound ones are unbound first to keep one connection each.
	 */
	void updatePlugin(String packageName, boolean added) {
		PluginManager plugins = PluginManager.getInstance(this);
		if (pluginClient != null && !added) {
			plugins.removePlugin(packageName);
		} else if (pluginClient != null && plugins.addPlugin(packageName)) {
			unbindPlugins(pluginClient);
			plugins.bindPlugin(UNREAD_PLUGIN, false, pluginClient, 0, null);
		}
	}

	/** Unbinds the home screen's plugins; with null, none is bound until a home screen attaches again. */
	void unbindPlugins(Messenger client) {
		try {
			PluginManager.getInstance(this).unbindPlugin(UNREAD_PLUGIN, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		pluginClient = client;
	}

	public Launcher getLauncher() {
		return launcher;
	}

	public LauncherModel getLauncherModel() {
		return model;
	}

	public ItemCache getItemStore() {
		return model.getItemCache();
	}

	public ItemSaveListener getItemSaveListener() {
		return model;
	}

	public AppHelper getAppHelper() {
		return appHelper;
	}

	public ApkInstallReceiver getApkInstallReceiver() {
		return apkInstallReceiver;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only shows a toast; the exception is neither logged nor rethrown.
		Toast.makeText(this, "Some Error", Toast.LENGTH_SHORT).show();
	}

	public ThemeManager getIconCache() {
		return iconCache;
	}
	
	private void applyThemeIcon(AtomItemInfo appInfo, ComponentName cn) {
		IconRule rule = IconRule.getInstance();
		String themeIconName = null;
		if (appInfo != null) {
			// Callers that pass no component fall back to the one in the item's intent.
			if (cn == null) {
				cn = appInfo.getIntent().getComponent();
			}
			themeIconName = ComponentIconCache.getThemeIconName(cn);
			
			// With icon rules off, the theme URI is overwritten on every load and becomes null
			// when the component has no theme icon.
			if (!LauncherModel.applyIconRules) {
				appInfo.setThemeIconUri(themeIconName != null ? "theme://" + themeIconName : null);
			} else {
				// With icon rules on, the theme icon is applied only once, while the URI is still
				// null, and only if there is a rule or a theme icon name.
				if( appInfo.getThemeIconUri()==null && ( rule != null || themeIconName != null )) {
					appInfo.applyIconRule(this, rule, themeIconName != null ? "theme://" + themeIconName : null);
				}
			}
		}
	}

	public Bitmap loadIconById(int iconResource, AtomItemInfo appInfo) {
		// The lock serializes use of the shared icon cache together with the theme icon update on
		// the item.
		synchronized (lock) {
			Bitmap icon = iconCache.loadIconById(iconResource);			
			applyThemeIcon(appInfo, null);		
			return icon;
		}
	}

	public Bitmap loadIconFromBitmap(Bitmap bitmap, int width, int height,
			AtomItemInfo appInfo) {
		Bitmap icon = null;
		if (bitmap != null) {
			synchronized (lock) {
				icon = iconCache.createIconBitmap(bitmap, width, height);				
				applyThemeIcon(appInfo, null);
			}
		}
		return icon;
	}
	
	public Bitmap loadIconFromDrawable(Drawable drawable, int width, int height,
			AtomItemInfo appInfo) {
		Bitmap icon = null;
		if (drawable != null) {
			synchronized (lock) {
				icon = iconCache.createIconBitmap(drawable, width, height);				
				applyThemeIcon(appInfo, null);
			}
		}
		return icon;
	}

	public Bitmap loadComponentIcon(ComponentName cn, AtomItemInfo appInfo) {		
		synchronized (lock) {
			Bitmap bitmap = iconCache.loadComponentIcon(cn);			
			applyThemeIcon(appInfo, cn);			
			return bitmap;
		}
	}

	public Bitmap loadIconByIndex(int index, AtomItemInfo appInfo) {
		synchronized (lock) {			
			Bitmap bitmap = iconCache.loadIconByIndex(index);
			applyThemeIcon(appInfo, null);
			return bitmap;
		}
	}

	public Bitmap loadIconWithComponent(int index, AtomItemInfo appInfo, ComponentName cn) {
		synchronized (lock) {			
			Bitmap bitmap = iconCache.loadIconForComponent(index);
			applyThemeIcon(appInfo, cn);
			return bitmap;
		}
	}

	private void startInitialUpdates() {
		initHandler();
		String eventLabel = "el-" + DeviceInfo.getIdentifier(this);
		if (!PreferenceStore.getInstance(this).getBoolean("UAInitialUpdated",false)) {
			new InitialUpdateTask(this, handler, "data", eventLabel).execute();
		}
		// While the shortcut update is still pending, delayed init is not scheduled from here.
		if (!PreferenceStore.getInstance(this).getBoolean("IMHInitialUpdated",false)) {
			new InitialUpdateTask(this, handler, "shortcut", eventLabel).execute();
		} else {
			scheduleDelayedInit();
		}
	}

	final void checkLicense() {
		licenseClient.start(this, new LicenseResultHandler(this));
	}

	private void initHandler() {
		handler = new ApplicationHandler(this,new ApplicationHandlerCallback(this));
	}

	private final ContentObserver contentObserver = new AppSettingsObserver(this, new Handler());

	/**
	 * Duplicate checks run only once the list holds an entry, so the first activity is always
	 * added. Activities already destroyed are dropped then, so none is kept after its end.
	 */
	public void trackActivity(Activity ac) {
		if (this.activities != null && this.activities.size() > 0) {
			this.activities.removeIf(tracked -> ((Activity) tracked).isDestroyed());
			if(!activities.contains(ac))
				this.activities.add(ac);
		} else {
			this.activities.add(ac);
		}
	}

	public void exitApp() {
		if (this.activities != null && this.activities.size() > 0) {
			for (Activity ac : (List<Activity>) this.activities) {
				ac.finish();
			}
		}
		// Ends the process right after asking each tracked activity to finish, so the list is
		// never cleared.
		System.exit(0);

	}

	UDAlarmSubmitService alarmSubmitService;
	public void setAlarmSubmitService(UDAlarmSubmitService as) {
		this.alarmSubmitService = as;
	}
}
