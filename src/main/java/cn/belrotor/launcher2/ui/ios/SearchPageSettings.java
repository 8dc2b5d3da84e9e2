/*
 * Builds a settings screen with two sections: an editable device name and a checklist of
 * quick-search sources. Sources come from the quick-search manager, and each becomes an item that
 * starts checked, keyed by package name or by "apps" for the apps source. Keys saved earlier as
 * disabled are then unchecked. Taps flip an item's value between "true" and "false", and onStop
 * writes every unchecked key, colon-separated, to the same preference that loading reads. The name
 * row's click listener and the dialog's OK listener call back into this activity.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.belrotor.fmquicksearch.QuickSearchManager;
import cn.belrotor.fmquicksearch.SearchSource;
import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeDialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.ItemViewHelper;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.LauncherConfig;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.ralvoto.launcher7pro.R;

public class SearchPageSettings extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {
	SharedPreferences prefs;
	Context context;
	String deviceName;
	/**
	 * Backs the sources section, and list positions index straight into it; it is rebuilt from
	 * itemsByKey.
	 */
	private List items;
	/**
	 * Keyed by package name, so several sources from one package collapse into one item.
	 */
	private Map itemsByKey;
	private String searchContent;
	private Collection searchSources;
	private IosLikeListContainer deviceContainer;
	private SettingsItem deviceNameItem;

	@Override
	protected void onCreateSettings() {
		context = this;
		setTitle(R.string.settings_searching_page_title);

		prefs = SettingsHelper.getInstance(this).getPreferences();
		loadDeviceName();
		loadSearchSources();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Any value other than "false" counts as checked, so a tap on it unchecks it; the header
		// view is updated directly instead of refreshing the list.
		TextView header = (TextView) v.findViewById(R.id.header);
		SettingsItem item = (SettingsItem) items.get(position);
		if ("false".equals(item.value)) {
			item.value = "true";
			ItemViewHelper.setChecked(header, true);
		} else {
			item.value = "false";
			ItemViewHelper.setChecked(header, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		StringBuilder sb = new StringBuilder();
		// Only unchecked keys are stored. With apps and one package unchecked the string is
		// "apps:pkg:", and the empty part after the trailing colon is skipped when loading.
		for (SettingsItem item : (List<SettingsItem>) items) {
			if ("false".equals(item.value)) {
				sb.append(item.getKey()).append(":");
			}
		}
		prefs.edit().putString("search_content_key", sb.toString()).commit();
	}

	private void loadDeviceName() {
		deviceName = prefs.getString("device_name", "");
		// An empty or missing stored name falls back to the pad or phone default string, depending
		// on LauncherConfig's isPad.
		if (deviceName == null || deviceName.equals("")) {
			if (LauncherConfig.getInstance(null).isPad) {
				deviceName = context.getResources().getString(
						R.string.search_pad_device_name);
			} else {
				deviceName = context.getResources().getString(
						R.string.search_phone_device_name);
			}
		}

		List deviceList = new ArrayList();
		deviceContainer = new IosLikeListContainer(this);
		deviceNameItem = new SettingsItem("search_page_settings",
				7, null, getString(R.string.device_name),
				deviceName, null);
		deviceList.add(deviceNameItem);
		deviceContainer.setItems(deviceList);
		deviceContainer.getListView().setOnItemClickListener(new DeviceNameItemClickListener(this));
		addView(deviceContainer);

	}

	void showDeviceNameDialog() {
		IosLikeDialogBuilder builder = new IosLikeDialogBuilder(this);

		builder.setTitle(context.getResources().getString(R.string.device_name));

		EditText nameField = new EditText(this);
		nameField.setSingleLine();
		builder.setView(nameField);
		nameField.setText(deviceName);
		// The dialog content height is three times the field's text size.
		int height = (int) (nameField.getTextSize() + nameField.getTextSize() + nameField
				.getTextSize());
		builder.setContentHeight(height);

		nameField.setFocusable(true);
		InputFilter[] filters = new InputFilter[1];
		// Typed names are capped at 8 characters.
		filters[0] = new InputFilter.LengthFilter(8);
		nameField.setFilters(filters);
		nameField.setFocusableInTouchMode(true);
		nameField.requestFocus();
		builder.setPositiveButton(R.string.ok_button, new DeviceNameOkListener(this,nameField));
		builder.setNegativeButton(R.string.cancel_button, null).show();
		IosLikeDialogBuilder.getDialog().setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Expects the caller to have set deviceName already. It copies the name into the row, persists
	 * it via LauncherConfig and redraws, and does nothing before loadDeviceName has built the
	 * container.
	 */
	void updateDeviceName(){
		if (deviceContainer!=null){
			deviceNameItem.value =  deviceName;
			LauncherConfig.getInstance(context).setDeviceName(this, deviceName);
			deviceContainer.refresh();
		}
	}

	private void loadSearchSources() {
		searchSources = QuickSearchManager.getInstance(this).getSourceManager().getSources();
		items = new ArrayList();
		itemsByKey = new HashMap();
		PackageManager pm = getPackageManager();
		for (SearchSource source : (Collection<SearchSource>) searchSources) {
			try {
				// The apps source gets a fixed key and the applications label. Other source names
				// have the form "package/...", so the part before the first slash is the package
				// whose label is loaded.
				if ("apps".equals(source.getName())) {
					// this is apps
					itemsByKey.put("apps", new SettingsItem("apps",
							4, null,
							getString(R.string.group_applications), "true",
							null));
				} else {
					String[] nameParts = source.getName().split("/");
					ApplicationInfo info = pm.getApplicationInfo(nameParts[0],
							16384);
					String label = info.loadLabel(pm).toString();
					itemsByKey.put(nameParts[0], new SettingsItem(nameParts[0],
							4, null, label, "true", null));
				}
			} catch (Exception e) {
				// A source whose package lookup or label load fails is logged and left out of the
				// list.
				e.printStackTrace();
			}
		}
		// Rebuilds items from the map values, so the list order follows HashMap iteration, not
		// source order.
		items = new ArrayList(itemsByKey.values());
		searchContent = prefs.getString("search_content_key", "");
		// An empty saved string splits into one empty key, which is skipped below, so every item
		// stays checked.
		String[] removed = searchContent.split(":");
		for (String key : removed) {
			if (key.trim().length() == 0) {
				continue;
			}
			for (SettingsItem item : (List<SettingsItem>) items) {
				if (key.equals(item.getKey())) {
					item.value = "false";
				}
			}
		}

		// Default Container
		IosLikeListContainer sourceList = new IosLikeListContainer(this, true);
		sourceList.setTitle(R.string.settings_searching_page_set);

		sourceList.setItems(items);
		// Tap handling is done by onItemClick above.
		sourceList.getListView().setOnItemClickListener(this);
		addView(sourceList);
	}
}
