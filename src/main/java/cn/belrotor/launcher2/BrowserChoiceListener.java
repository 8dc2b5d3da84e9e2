/*
 * Handles a pick in the browser chooser list. It saves the chosen activity as a VIEW intent URI
 * under "ralvoto_page_browser", and may open it with the navigation URL.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

// Stores the browser picked in the chooser and optionally opens it.
class BrowserChoiceListener implements AdapterView.OnItemClickListener {

    final Launcher launcher;
    final android.content.SharedPreferences prefs;
    final boolean openBrowser;

    BrowserChoiceListener(Launcher launcher,
                          android.content.SharedPreferences prefs,
                          boolean openBrowser) {
        this.launcher = launcher;
        this.prefs = prefs;
        this.openBrowser = openBrowser;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ResolveInfo info = (ResolveInfo) parent.getItemAtPosition(position);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setComponent(new ComponentName(info.activityInfo.packageName,
                info.activityInfo.name));
        // The intent is saved before any data is set, so the stored URI names only the component
        // and the action.
        this.prefs.edit().putString("ralvoto_page_browser", intent.toUri(0)).commit();
        // This reads the switch stored by HomePageToggleListener, which is on when it has never
        // been set.
        boolean useHome = this.prefs.getBoolean("ralvoto_home_page", true);
        if (useHome) {
            // The home page URL is only used for this launch and is not part of the saved
            // preference.
            intent.setData(Uri.parse(LauncherUrls.getNavigationUrl(this.launcher)));
        }
        // With openBrowser false the choice is only saved; the menu is dismissed either way.
        if (this.openBrowser) {
            this.launcher.startActivity(intent);
        }
        cn.belrotor.ioslikeui.MenuDialog.getCurrent().dismiss();
    }
}
