/*
 * Routes taps in the about-screen settings list to the owning activity. The tapped SettingsItem's
 * key is matched case-insensitively against a fixed set of names, and the matching activity method
 * runs. The moreApps key instead opens a web page, with the activity's app parameters appended to
 * the query string.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.SettingsItem;

class AboutUsItemClickListener implements AdapterView.OnItemClickListener {
	final AboutUsActivity          activity;
	
	AboutUsItemClickListener(AboutUsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are matched by key rather than by position, so reordering the list keeps the
		// routing intact; a key that matches nothing is ignored.
		SettingsItem  item = (SettingsItem)parent.getItemAtPosition(position);
		String key = item.getKey();
		if("version".equalsIgnoreCase(key)){
			activity.showVersion();
		}else if("update".equalsIgnoreCase(key)){
			activity.checkUpdate();
		}else if("share".equalsIgnoreCase(key)){
		    activity.share();
		}else if("feedback".equalsIgnoreCase(key)){
			activity.sendFeedback();
		}else if("license".equalsIgnoreCase(key)){
			activity.showLicense();
		}else if("moreApps".equalsIgnoreCase(key)){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://apps.example/index.php/tools/more_apps.php?"+activity.getAppParams()));
            
            // startActivity throws when no app can handle the view intent; the exception is only
            // printed, so the tap has no visible effect.
            try{
                activity.startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
		}
	}
	
}
