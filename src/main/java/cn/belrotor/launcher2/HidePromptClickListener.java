/*
 * Turns off the hide-app prompt for good once its checkbox is ticked.
 */
package cn.belrotor.launcher2;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

// Turns off the hide-app prompt when its checkbox is checked.
class HidePromptClickListener implements View.OnClickListener {

    final Launcher launcher;
    final CheckBox checkBox;
    final SharedPreferences preferences;

    HidePromptClickListener(Launcher launcher, CheckBox checkBox, SharedPreferences preferences) {
        this.launcher = launcher;
        this.checkBox = checkBox;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v) {
        // Clicking with the box unticked leaves "hide_prompt" as it is, so ItemMenuClickListener
        // keeps showing the prompt, since that flag defaults to true.
        if (this.checkBox.isChecked()) {
            this.preferences.edit().putBoolean("hide_prompt", false).commit();
        }
    }
}
