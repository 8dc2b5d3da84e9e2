/*
 * Presents the widget transition effects as a single-choice list and returns the pick to the
 * caller. The starting choice comes from the widget_effect_position intent extra. Any tap checks
 * that row, then finishes with RESULT_OK and the row's index in the same extra.
 */
package cn.belrotor.launcher2.ui.ios;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class WidgetEffectSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {

	/**
	 * WidgetSettings reads this to turn a saved index into a label, so valid indices are 0 to 9.
	 */
	public static int[] effectNames = {
		R.string.widget_settings_effect_none,
		R.string.widget_settings_effect_cube,
		R.string.widget_settings_effect_card,
		R.string.widget_settings_effect_tablet,
		R.string.widget_settings_effect_revolving,
		R.string.widget_settings_effect_flip,
		R.string.widget_settings_effect_flip_vertical,
		R.string.widget_settings_effect_io,
		R.string.widget_settings_effect_accordion,
		R.string.widget_settings_effect_random};
	
		
	private int selectedPosition = 0;
	
	private IosLikeListContainer listContainer;
	private List			     items;

	@Override
	protected void onCreateSettings() {
		listContainer = new IosLikeListContainer(this);
		items         = new ArrayList();
		
		// An extra outside 0 to 9 leaves no row checked, since no i matches it.
		selectedPosition = this.getIntent().getIntExtra("widget_effect_position", 0);
		for(int i=0; i<effectNames.length; i++){
			if(i == selectedPosition){
				// Keys are effect_ plus the index, e.g. effect_2 for the third name.
				items.add(new SettingsItem("effect_"+i,
									4,
									null,
									getString(effectNames[i]),
									"true",
									null));
			}else{
				items.add(new SettingsItem("effect_"+i,
						4,
						null,
						getString(effectNames[i]),
						"false",
						null));
			}
		}
		
		this.setTitle(R.string.widget_settings_effect);
		listContainer.setItems(items);
		listContainer.getListView().setOnItemClickListener(this);
		this.addView(listContainer);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// A tap on the row already checked skips the swap but still returns a result.
		if(this.selectedPosition != pos){
			
			SettingsItem last = (SettingsItem)items.get(selectedPosition);
			SettingsItem now  = (SettingsItem)items.get(pos);
			
			last.value  = "false";
			now.value   = "true";
			
			listContainer.refresh();
			selectedPosition = pos;
		}
		
		// The result carries the index, not the label.
		Intent intent = new Intent();
		intent.putExtra("widget_effect_position", selectedPosition);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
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
	}
	

}
