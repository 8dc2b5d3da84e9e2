/*
 * Shows two settings sections built from string-array resources: sort options and a backup and
 * restore pair. Each parsed item gets a key from settings_layout_item, sort items by position and
 * the two backup items from the last two entries. The click listeners receive this activity and
 * can use showToast and sendMessageAndLaunch, which posts to the Launcher's handler fetched in
 * initHandler.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsArrayParser;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;

import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class IconSortActivity extends AbsSettingsActivity {
	
	Handler handler;
	
	Message pendingMessage = null;

	@Override
	protected void initViews() {
		setTitle(R.string.icon_sort_title);
		// Runs before the lists are built so handler is set before any click listener can send a
		// message.
		initHandler();

		SettingsArrayParser parser = SettingsArrayParser.getInstance(this,
				R.array.settings_begin, R.array.settings_end);
		
		IosLikeListContainer listSort = new IosLikeListContainer(this);
		List sortList = parser.parseItems(R.array.icon_sort);

		String[] layoutKey = getResources().getStringArray(
				R.array.settings_layout_item);

		// Needs settings_layout_item to have at least as many entries as icon_sort, or the key
		// lookup throws.
		for(int i = 0 ; i < sortList.size() ; i ++){
			SettingsItem sortItem = (SettingsItem)sortList.get(i);
			sortItem.setKey(layoutKey[i]);
		}
		listSort.setItems(sortList);	
		listSort.getListView().setOnItemClickListener(new SortItemClickListener(this));		
		addView(listSort);

		IosLikeListContainer listBackup = new IosLikeListContainer(this);
		List backupList = parser.parseItems(
				R.array.icon_backup);
		String[] keys = getResources().getStringArray(
				R.array.settings_layout_item);

		// The backup items use the last two layout keys
		SettingsItem backupItem = (SettingsItem)backupList.get(0);
		backupItem.setKey(keys[keys.length - 2]);
		// backupList must hold at least two parsed items for these lookups.
		SettingsItem restoreItem = (SettingsItem)backupList.get(1);
		restoreItem.setKey(keys[keys.length - 1]);
		
		listBackup.setItems(backupList);	
		listBackup.getListView().setOnItemClickListener(new BackupItemClickListener(this));		
		addView(listBackup);
	}

	protected void showToast(int id){
		Toast toast = Toast.makeText(getApplicationContext(), id, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Queues the message on the launcher's handler, then starts the Launcher activity to return
	 * the user there.
	 */
	void sendMessageAndLaunch(Message message){
		handler.sendMessage(message);	
		startActivity(new Intent(this, Launcher.class));
	}
	
	private void initHandler(){	
		// The chain dereferences getLauncher(), so a launcher instance must exist when this screen
		// opens.
		LauncherApplication app = (LauncherApplication) getApplication();
		handler = app.getLauncher().getHandler();
	}
}
