/*
 * Saves the home page switch each time it changes.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

// Stores the state of the home page toggle.
class HomePageToggleListener implements CompoundButton.OnCheckedChangeListener {

    final Launcher launcher;
    final android.content.SharedPreferences prefs;

    HomePageToggleListener(Launcher launcher,
                           android.content.SharedPreferences prefs) {
        this.launcher = launcher;
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // BrowserChoiceListener reads this key, with true as its default, to decide whether to
        // open the navigation URL.
        this.prefs.edit().putBoolean("ralvoto_home_page", checked).commit();
    }
}
