/*
 * Builds the shortcut settings screen from four single-purpose list containers: switch rows for
 * tag, enable and repeat, and a two-choice list for the default position. The switch rows use
 * ShortcutSwitchCb items. The chosen position lives in the position field, read from preferences
 * on create and written back on every pause. The repeat section's visibility follows the saved
 * enable flag at startup and can change later through setRepeatVisible. The position section is
 * added only when the widget layer mode is not 3.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.ui.ios.cb.ShortcutSwitchCb;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class ShortcutSettingsActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
    
	private IosLikeListContainer tagContainer;
    private List			     tagItems;
    
    private IosLikeListContainer enableContainer;
    private List				enableItems;
    
    private IosLikeListContainer repeatContainer;
    private List                 repeatItems;
    
    private IosLikeListContainer positionContainer;
    private List				positionItems;
    
    
    private SharedPreferences prefs;
    
    /**
     * Index in positionItems of the checked entry, either 0 or 1; it is also the value saved as
     * shortcut_position.
     */
    private int position = 0;
    

    @Override
    protected void onCreateSettings() {
        prefs = SettingsHelper.getInstance(this).getPreferences();

        tagContainer      = new IosLikeListContainer(this);
        positionContainer = new IosLikeListContainer(this,true);
        repeatContainer   = new IosLikeListContainer(this);
        enableContainer   = new IosLikeListContainer(this);
 
        tagItems = new ArrayList();
        enableItems = new ArrayList();
        positionItems = new ArrayList();
        repeatItems = new ArrayList();
        
        tagItems.add(new SettingsItem(
        			 "shortcut_settings_enable_tag",
        			 0,
        			 null,
        			 getString(R.string.shortcut_tag_title),
        			 new ShortcutSwitchCb()));
        
        
        repeatItems.add(new SettingsItem(
            "shortcut_settings_enable_repeat",
            0,
            null,
            getString(R.string.shortcut_settings_enable_repeat),
            new ShortcutSwitchCb()));
       
        positionItems.add(new SettingsItem(
                "shortcut_settings_on_widget",
                4,
                null,
                getString(R.string.shortcut_position_widget_pages),
                "false",
                null));
        
        
        positionItems.add(new SettingsItem(
                "shortcut_settings_on_icon",
                4,
                null,
                getString(R.string.shortcut_position_icon_pages),
                "false",
                null));
                
        enableItems.add(new SettingsItem(
                "shortcut_settings_enable",
                0,
                null,
                getString(R.string.shortcut_settings_enable),
                new ShortcutSwitchCb()));
        

        // The repeat section is visible when no enable flag has been saved yet.
        setRepeatVisible(prefs.getBoolean("shortcut_enable",true));

        // The stored index must be 0 or 1, the only positions in positionItems.
        position = prefs.getInt("shortcut_position", 0);
        ((SettingsItem)positionItems.get(position)).value = "true";
        
        
        tagContainer.setItems(tagItems);
        repeatContainer.setItems(repeatItems);
        enableContainer.setItems(enableItems);
        
        positionContainer.setTitle(R.string.shortcut_settings_default_position);
        positionContainer.setItems(positionItems);
        positionContainer.getListView().setOnItemClickListener(this);
        
        
        this.setTitle(R.string.shortcut_settings);
        
        this.addView(tagContainer);
        this.addView(enableContainer);

        this.addView(repeatContainer);

        // Mode 3 is also the default here, so with no saved mode the position section is not
        // added.
        if(prefs.getInt("widget_layer_mode", 3) != 3){
            this.addView(positionContainer);
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// A tap on the checked entry does nothing. Otherwise, going from 0 to 1 for example, entry
		// 0 becomes "false" and entry 1 "true", the list is redrawn, and position becomes 1.
		if(this.position != pos){
			
			SettingsItem last = (SettingsItem)positionItems.get(position);
			SettingsItem now  = (SettingsItem)positionItems.get(pos);
			
			last.value  = "false";
			now.value   = "true";
			
			positionContainer.refresh();
			
			position = pos;
			
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Saved on every pause, so the last selection is kept when the screen is left.
	    prefs.edit().putInt("shortcut_position", position).commit();
	}
	
	/**
	 * GONE also removes the section's space from the layout, not just its drawing.
	 */
	public void setRepeatVisible(boolean visible){
	    if(visible){
            repeatContainer.setVisibility(View.VISIBLE);
	    }else{
	        repeatContainer.setVisibility(View.GONE);
	    }
	}
}
