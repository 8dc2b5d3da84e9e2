/*
 * Keeps a registry of plugin services, found through PackageManager by the plugin action and
 * category and keyed by package name, and drives binding, control and unbinding of them. Each
 * operation on a plugin name resolves that name as an intent action plus the plugin category. It
 * then acts only on resolved services whose package is already registered, skipping others with a
 * log. addPlugin and removePlugin keep the registry in step with installed packages. bindPlugin
 * must precede sendToPlugin and unbindPlugin, which touch only entries marked connected.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PluginManager {
	/**
	 * Maps package name to PluginInfo. Being static, release only clears it, and the next
	 * getInstance replaces it with a new map.
	 */
	static HashMap plugins = null;
	PluginListener listener;
	
	private Context context;
	private PluginResponseHandler responseHandler;
	private Messenger responseMessenger;

	private static PluginManager instance = null;
	
	/**
	 * The first caller's context is used. Later calls ignore their argument until release drops
	 * the instance.
	 */
	public static PluginManager getInstance(Context context){
		if(instance==null){
			instance = new PluginManager(context);
		}
		return instance;
	}
	
	public static void release(Context context){
		if(instance != null){
			// context holds the application context, so the map is cleared only when the caller
			// passes the application context. The instance is dropped either way.
			if (instance.context != null && instance.context.equals(context)) {
				if(plugins!=null) plugins.clear();
			}
			instance = null;
		}
	}

	private PluginManager(Context ctx) {
		init(ctx);
	}

	private void init(Context ctx) {
		this.context = ctx.getApplicationContext();
		plugins = new HashMap();

		loadPlugins();
	}

	public void loadPlugins() {
		// Clearing first makes a reload drop entries for plugins no longer installed, along with
		// any binding state recorded in them.
		plugins.clear();
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN");
		intent.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
		List result = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
		// 遍历已安装的插件
		registerPlugins(result, plugins);
		
		Log.i("PluginManager", "Loaded plugins number: "+plugins.size());
	}
	
	public void setResponseHandler(PluginResponseHandler handler){
		responseHandler = handler;
	}

	/**
	 * Throws unless setResponseHandler ran first. The messenger is built once around the handler
	 * current at that moment and then reused, so later setResponseHandler calls do not change
	 * where replies go.
	 */
	public boolean bindPluginWithHandler(String pluginName, boolean persistent, int bindFlag, String name) {
		if(responseHandler == null) {
			throw new RuntimeException("You havn't set plugin response handler yet!");
		}
		if(responseMessenger == null) {
			responseMessenger = new Messenger(new ResponseHandler(responseHandler));
		}
		return bindPlugin(pluginName, persistent, responseMessenger, bindFlag, name);
	}
	
	public boolean bindPlugin(String pluginName, boolean persistent, Messenger messenger, int bindFlag, String name){
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(pluginName);
		intent.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
		List result = pm.queryIntentServices(intent,
				PackageManager.GET_META_DATA);
		
        // An empty result is only logged; the loop then does nothing and false is returned.
        if (result.size() == 0) {
        	Log.e("PluginManager", "Try to bind uninstalled plugin: "+pluginName);
        }
		boolean hasLoaded = false;
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {
			ResolveInfo info = (ResolveInfo) iterator.next();
			String packageName = info.serviceInfo.packageName;
			// Services are matched to entries by package, so a plugin must have been registered by
			// loadPlugins or addPlugin before it can be bound.
			PluginInfo pi = (PluginInfo) plugins.get(packageName);
			if (pi == null) {
				Log.e("PluginManager", "Try to bind unknown plugin: "+packageName);
				continue;
			}
			pi.client = messenger;
			pi.action = pluginName;
			// Rebinding an entry first releases the connection it already held before a new
			// PluginServiceConnection replaces it.
			if (pi.bound || pi.connected) {
				context.unbindService(pi.connection);
			}
			pi.connection = new PluginServiceConnection(this, bindFlag);
			pi.persistent = persistent;
			pi.bound = true;

			// Targets the plugin by package only. The "plugin.client" extra is the Messenger that
			// LauncherPlugin.bindClient reads as its reply channel, and "plugin.flag" carries
			// name.
			Intent launchIntent = new Intent();
	        launchIntent.setPackage(pi.packageName);
	        launchIntent.putExtra("plugin.client", pi.client);
	        launchIntent.putExtra("plugin.flag", name);
	        
	        // With bindFlag 5 the service is started, then stopped three seconds later, blocking
	        // the calling thread for that time before the bind.
	        if(5 == bindFlag) {
	        	context.startService(launchIntent);
	        	try {
					Thread.sleep(3000);
					context.stopService(launchIntent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        
	        context.bindService(launchIntent, pi.connection, context.BIND_AUTO_CREATE);
	        
	        Log.d("PluginManager", "PluginInfo: "+pluginName+", "+pi.persistent+","+pi.pluginMessenger);
				
			// bindService returns before the connection is made. So a fresh entry whose
			// pluginMessenger is still null leaves hasLoaded false, while an entry that already
			// had one counts as bound.
			if (pi.pluginMessenger != null) {
	    		Log.i("PluginManager", "Re-bind plugin: "+packageName);
				pi.connected = true;
				pi.bound = false;
				if(pi.persistent) {
					
				}
				
				Log.i("PluginManager", "Plugin bound: "+packageName);
				hasLoaded = true;
			}
	        
		}
		return hasLoaded;
	}

	public boolean unbindPlugin(String pluginName, int flag)
			throws RemoteException {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(pluginName);
		intent.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
        List result = pm.queryIntentServices(intent,
                PackageManager.GET_META_DATA);
        if (result.size() == 0) {
        	Log.e("PluginManager", "Try to unbind uninstalled plugin: "+pluginName);
        }
		boolean hasUnloaded = false;
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {
			ResolveInfo info = (ResolveInfo) iterator.next();
			String packageName = info.serviceInfo.packageName;
			PluginInfo pi = (PluginInfo) plugins.get(packageName);
			if (pi == null) {
				Log.e("PluginManager", "Try to unbind unknown plugin: "+packageName);
				continue;
			}
			// For each connected entry the plugin first gets a Message whose what is flag, and
			// only then is the binding dropped. A RemoteException from that send escapes before
			// unbinding, leaving this entry and any later ones unchanged.
			if (pi.connected) {
				pi.pluginMessenger.send(Message.obtain(null, flag));
				try {
					context.unbindService(pi.connection);
				} catch (IllegalArgumentException iae) {
					iae.printStackTrace();
				}
				pi.connected = false;
				pi.bound = false;
				hasUnloaded = true;
				
				if (listener != null) {
					// Receives the action recorded by the last bindPlugin for this entry.
					listener.onPluginUnbound(pi.action);
				}
				
				Log.i("PluginManager", "Plugin unbound: "+packageName);
			}
		}
		return hasUnloaded;
	}
	
	/**
	 * Sends a bare message whose what is command; the result is that of sendToPlugin.
	 */
	public boolean controlPlugin(String pluginName, int command) throws RemoteException {
		Message msg = Message.obtain();
		msg.what = command;
		return sendToPlugin(pluginName, msg);
	}
	
	public boolean controlPluginChecked(String pluginName, int command) throws RemoteException {
		boolean hasControled = false;
		Message msg = Message.obtain();
		if (msg != null) {
			msg.what = command;
			hasControled = sendToPlugin(pluginName, msg);
		}
		return hasControled;
	}

	public boolean sendToPlugin(String pluginName, Message msg) throws RemoteException {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(pluginName);
		intent.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
        List result = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (result.size() == 0) {
        	Log.e("PluginManager", "Try to control uninstalled plugin: "+pluginName);
        }
		boolean hasControled = false;
		// The same Message goes to every connected matching entry, so the result is true if at
		// least one received it. A RemoteException stops the loop and propagates.
		for (Iterator iterator = result.iterator(); iterator.hasNext();) {
			ResolveInfo info = (ResolveInfo) iterator.next();
			String packageName = info.serviceInfo.packageName;
			PluginInfo pi = (PluginInfo) plugins.get(packageName);
			if (pi == null) {
				Log.e("PluginManager", "Try to control unknown plugin: "+packageName);
				continue;
			}
			if (pi.connected) {
				pi.pluginMessenger.send(msg);
				hasControled = true;
			}
		}
		return hasControled;
	}

	public boolean addPlugin(String packageName) {
		Log.i("PluginManager", "Try to add plugin "+packageName);
		List result = queryPlugins(packageName);
		// registerPlugins uses put, so an existing entry for this package is replaced by a fresh
		// one without binding state.
		if (result.size() > 0) {
			registerPlugins(result, plugins);
			Log.i("PluginManager", "Plugin "+packageName+" added.");
			return true;
		}
		return false;
	}

	/** Unbinds the plugin of a removed package, which queries no longer find, and forgets it. */
	public void removePlugin(String packageName) {
		PluginInfo pi = (PluginInfo) plugins.remove(packageName);
		// An unknown package is a no-op. An entry that is neither bound nor connected is simply
		// forgotten.
		if (pi != null && (pi.bound || pi.connected)) {
			context.unbindService(pi.connection);
			Log.i("PluginManager", "Plugin removed: "+packageName);
		}
	}

	public List queryPlugins(String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("mobi.ralvoto.launchercommon.intent.action.plugin.PLUGIN");
		// Unlike bindPlugin, this looks services up by the fixed plugin action, restricted to one
		// package.
		intent.setPackage(packageName);
		intent.addCategory("mobi.ralvoto.launchercommon.intent.category.PLUGIN");
		return pm.queryIntentServices(intent,
				pm.GET_META_DATA);
	}
	
	/**
	 * Each service becomes a PluginInfo keyed by package name, with its priority from the
	 * "priority" meta-data (default 10). If one package has two plugin services, the later one in
	 * the list wins.
	 */
	private void registerPlugins(List pluginList, HashMap plugins) {
		for (Iterator iterator = pluginList.iterator(); iterator.hasNext();) {
			ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
			int priority = 10;
			String name = resolveInfo.serviceInfo.packageName;
			Bundle metaData = resolveInfo.serviceInfo.metaData;
			//get priority
			if (metaData != null) {
				priority = metaData.getInt("priority", 10);
			}
			PluginInfo pluginInfo = new PluginInfo(this, name, priority);
			plugins.put(pluginInfo.packageName, pluginInfo);
		}
	}
}
