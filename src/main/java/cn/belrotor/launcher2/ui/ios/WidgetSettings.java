/*
 * Builds the widget page settings screen: a single-choice list of page modes and, on API level 14
 * or higher, a row showing the current widget effect. Each row index maps to a stored mode through
 * modeValues, so currentMode and selectedModeIndex always change together. The effect row is
 * visible only while mode 1 is chosen. A picked effect comes back through onActivityResult, which
 * updates the summary and saves it at once. The mode is written only by saveMode, where a change
 * also shows a toast, waits, and restarts the launcher.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.ApiLevel;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapScaler;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class WidgetSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

	private List	modeItems;
	private SettingsItem 	effectItem;
	private List    effectItems;
	/**
	 * Index into WidgetEffectSettings.effectNames of the saved effect.
	 */
	int   effectPosition;
	
	private IosLikeListContainer modeContainer;
	private IosLikeListContainer effectContainer;
	

	private int currentMode;
	private int savedMode;
	private Button doneButton;

	private SharedPreferences prefs;
	
	/**
	 * modeLabels[i] labels the mode stored as modeValues[i]; e.g. row 0 shows the layer2 label and
	 * stores 1, and row 3 stores 3, the default.
	 */
	private int modeLabels[] = {R.string.widget_page_mode_layer2,R.string.widget_page_mode_layer1,R.string.widget_page_mode_single_page,R.string.widget_settings_effect_none};
	private int modeValues[] = {1,0,2,3};
	private int selectedModeIndex;
	Context context;
	/**effect列表默认隐藏，当模式为多页，且api 版本大于等于14时，才显示,否则设置为false一上来就被隐藏*/
	private boolean effectSupported = false;

    @Override
    protected void onCreateSettings() {	
    	context = this;
    	prefs = SettingsHelper.getInstance(this).getPreferences();
    	setTitle(R.string.widget_settings);
    	
    	doneButton = getRightButton();
    	
    	doneButton.setOnClickListener(new WidgetSettingsDoneListener(this));
    	doneButton.setText(R.string.icon_design_done);
    	doneButton.setVisibility(View.VISIBLE);
    	
		loadModeList();
		if(ApiLevel.current() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			effectSupported = true;
			loadEffectItem();
		}
		
		// Uses savedMode because currentMode still equals it at this point.
		updateEffectVisibility(savedMode);
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any RESULT_OK with data is taken as an effect choice; the request code is not checked.
    	if(resultCode == Activity.RESULT_OK){
    		if(data != null){
    			effectPosition = data.getIntExtra("widget_effect_position", 0);
    			// The returned index must be valid for effectNames.
    			effectItem.setSummary(getString(WidgetEffectSettings.effectNames[effectPosition]));
    			prefs.edit().putInt("widget_effect_position", effectPosition).commit();
    		}
    	}
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
    	// Compares stored mode values rather than rows, so a tap on the current mode is ignored.
    	if(currentMode != modeValues[pos]){
    		selectMode(pos);
    	}
    }
    
	private void selectMode(int pos){
		
		SettingsItem oldItem = (SettingsItem)modeItems.get(selectedModeIndex);
		SettingsItem newItem = (SettingsItem)modeItems.get(pos);
		
		oldItem.value = "false";
		newItem.value = "true";
		
		// e.g. pos 1 sets currentMode to 0 and selectedModeIndex to 1.
		currentMode = modeValues[pos];
		selectedModeIndex = pos;
		modeContainer.refresh();
		
		this.updateEffectVisibility(currentMode);
	}
	
	private void updateEffectVisibility(int mode){
		// effectContainer stays null below API 14, where loadEffectItem never runs.
		if(effectContainer != null){
			if(mode == 1 && effectSupported){
				effectContainer.setVisibility(View.VISIBLE);
			}else{
				effectContainer.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	final void saveMode(){

		// Writes and restarts only when the mode differs from the one loaded at creation.
		if(currentMode != savedMode){
			prefs.edit().putInt("widget_layer_mode", currentMode).commit();
			this.showToast(context, getString(R.string.widget_page_mode_switch_mode_msg),2000);
		}
	}
	
	/**
	 * Starts the toast on a ToastThread, blocks the calling thread for stopTime milliseconds, then
	 * restarts the launcher through BitmapScaler.
	 */
	public void showToast(Context context, String message , int stopTime){
		showToastAsync(context, message);
		// 强迫线程等待   
		try {   
			Thread.sleep(stopTime);   
		} catch (InterruptedException e) { 
			e.printStackTrace();   
		}
        
        BitmapScaler.restartLauncher(context);

	}
	
	private void showToastAsync(Context context, String message) {
		new ToastThread(this, "toast", context, message).start();
	}
    

	private void loadModeList(){
    	modeContainer = new IosLikeListContainer(this);
		modeItems     = new ArrayList();
		// 3 is the default mode and matches row 3; a saved value not in modeValues leaves
		// selectedModeIndex at 0 with no row checked.
		savedMode = prefs.getInt("widget_layer_mode", 3);
		currentMode = savedMode;
		
		for(int i=0; i<modeValues.length; i++){
			if(modeValues[i] == savedMode){
				modeItems.add(new SettingsItem("mode_"+i,
										4,
										null,
										context.getString(modeLabels[i]),
										"true",
										null));
				selectedModeIndex = i;
			}else{
				modeItems.add(new SettingsItem("mode_"+i,
										4,
										null,
										context.getString(modeLabels[i]),
										"false",
										null));
			}
		}
		
		// Default Container
		modeContainer.setItems(modeItems);
		modeContainer.getListView().setOnItemClickListener(this);
		modeContainer.setDescription(getString(R.string.widget_settings_mode_content));
		this.addView(modeContainer);
    }
	
	private void loadEffectItem(){
		
		effectPosition = prefs.getInt("widget_effect_position", 0);
		
    	effectContainer = new IosLikeListContainer(this);
    	effectItems     = new ArrayList();


    	
		effectItem = new SettingsItem("widget_effect_settings",
									1,
									null,
									getString(R.string.widget_settings_effect),
									null,
									null);
		
		// The summary shows the saved effect's name, so the stored index must be valid for
		// effectNames.
		effectItem.setSummary(getString(WidgetEffectSettings.effectNames[effectPosition]));
		effectItems.add(effectItem);
		
		
		// Default Container
    	effectContainer.setItems(effectItems);
    	// Taps on the effect row go to EffectItemClickListener rather than onItemClick, which
    	// handles only mode rows.
    	effectContainer.getListView().setOnItemClickListener(new EffectItemClickListener(this));
		
		this.addView(effectContainer);
	}
	
}
