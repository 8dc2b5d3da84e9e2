/*
 * Base for plugin services: onBind stores the Messenger from the intent's "plugin.client" extra as
 * the reply channel, reads the "priority" meta-data once (default 10), passes the intent to
 * handleIntent and returns this service's own messenger. sendMessage posts back through the stored
 * channel, while started launches reach handleIntent through onStart without setting it.
 * Subclasses override the empty hooks they need.
 */
package mobi.ralvoto.launchercommon.plugin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public abstract class LauncherPlugin extends Service {
	/**
	 * Handler-backed messenger whose binder onBind returns to every binding client.
	 */
	protected final Messenger messenger = new Messenger(new PluginHandler(this));
	protected Messenger clientMessenger = null;
	protected Bundle metaData;
	protected int priority = 10;
	
	protected abstract void startPlugin();

	protected void handleIntent(Intent intent) {

	}

	protected void onPluginStop() {

	}

	protected void onPluginPause() {

	}

	protected void onPluginCreate() {
	}

	/**
	 * A null data becomes an empty Bundle, and a passed bundle is itself given the
	 * "plugin.package" key. Send failures are caught and ignored, including a null clientMessenger
	 * before any bind.
	 */
	protected void sendMessage(int what, int arg1, int arg2, Bundle data,
			Object obj) {
		if (data == null) {
			data = new Bundle();
		}

		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		msg.setData(data);
		data.putString("plugin.package", this.getPackageName());

		try {
			clientMessenger.send(msg);
		} catch (Exception e) {
		}
	}

	public void sendMessageWithData(int what, Bundle data) {
		sendMessage(what, 0, 0, data, null);
	}

	protected void handleMessage(Message msg) {
	}

	private void bindClient(Intent intent) {
		Bundle extras = intent.getExtras();
		clientMessenger = (Messenger) extras.get("plugin.client");
		//get metadata
		if(metaData == null) {
			// Runs only while metaData is null, so meta-data that is found is cached. A service
			// without any repeats the lookup on each bind and keeps priority 10.
			ComponentName component = new ComponentName(LauncherPlugin.this, this.getClass());
			try {
				ServiceInfo serviceInfo = getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
				metaData = serviceInfo.metaData;
				if (metaData != null) {
					priority = metaData.getInt("priority", 10);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		handleIntent(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("LauncherPlugin", "onBind");
		bindClient(intent);
		return messenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("LauncherPlugin", "onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		handleIntent(intent);
	}
}
