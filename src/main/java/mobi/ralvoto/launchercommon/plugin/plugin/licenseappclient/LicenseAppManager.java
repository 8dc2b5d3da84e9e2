/*
 * Singleton that starts a LicenseApp check and relays its broadcast result to registered
 * listeners. start must come first. It registers one receiver for the LICENSE_RESP action and for
 * package add and remove events, starts the service for a fixed package, and installs a
 * LicenseResponseListener on the PluginManager singleton. notifyListeners stores the latest codes
 * and passes them on.
 */
package mobi.ralvoto.launchercommon.plugin.plugin.licenseappclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedList;

import mobi.ralvoto.launchercommon.plugin.PluginManager;

public class LicenseAppManager {

	/**
	 * Stays -1 until the first notifyListeners call, as do policyReason and errorCode.
	 */
	private volatile int licenseStatus = -1;
	private volatile int policyReason = -1;
	private volatile int errorCode = -1;
	private boolean started = false;
	/**
	 * Duplicates are kept and nothing removes a listener, so adding one twice notifies it twice.
	 */
	private LinkedList<LicenseStatusListener> listeners = new LinkedList<LicenseStatusListener>();
	Intent serviceIntent;
	private Context context;
	private BroadcastReceiver receiver;
	
	private PluginManager pluginManager;
	private static LicenseAppManager instance;
	
	private LicenseAppManager(){
		
	}
	
	public static LicenseAppManager getInstance(){
		if(instance == null){
			instance = new LicenseAppManager();
		}
		return instance;
	}
	
	public void addListener(LicenseStatusListener listener){
		if(listener != null){
			listeners.add(listener);
		}
	}
	
	public void start(Context context, LicenseStatusListener listener){
		this.context = context;
		receiver = new LicenseReceiver(this);
		IntentFilter licenseFilter = new IntentFilter();
		licenseFilter.addAction("mobi.ralvoto.launchercommon.intent.action.launcher2.LICENSE_RESP");
		context.registerReceiver(receiver, licenseFilter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");	
		// The same receiver object is registered for both filters, so the single
		// unregisterReceiver in stop removes both.
		context.registerReceiver(receiver, filter);
		
		serviceIntent = new Intent(context, LicenseApp.class);
		serviceIntent.putExtra("pkg", "mobi.ralvoto.launcher.plugin.gmailcounte");
		
		context.startService(serviceIntent);
		
		if(listener!=null){
			addListener(listener);
		}
		
		// getInstance builds and loads the plugin registry if no instance exists yet.
		pluginManager = PluginManager.getInstance(context);
		
		//设置license的处理器
		pluginManager.setResponseHandler(new LicenseResponseListener(this));
		
		started = true;
	}
	
	/** Ends the finished check's LicenseApp service; the receiver stays for the next broadcast. */
	public void refresh(){
		context.stopService(serviceIntent);
	}
	
	public void stop(){
		// The started flag makes a repeated stop, or a stop before start, do nothing.
		if(started){
			context.stopService(serviceIntent);
			context.unregisterReceiver(receiver);
			started = false;
		}
	}
	
	final void notifyListeners(int licenseStatus, int policyReason, int errorCode){
		this.licenseStatus = licenseStatus;
		this.policyReason = policyReason;
		this.errorCode = errorCode;
		// Listeners get the context saved by start, and run on whichever thread calls
		// notifyListeners.
		for(LicenseStatusListener listener : listeners){
			listener.onLicenseStatus(context, licenseStatus, policyReason, errorCode);
		}
	}
}
