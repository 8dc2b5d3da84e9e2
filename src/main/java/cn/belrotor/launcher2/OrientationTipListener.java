package cn.belrotor.launcher2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

// Stores whether the orientation tip should be shown again; a checked item
// turns the tip off.
class OrientationTipListener implements DialogInterface.OnMultiChoiceClickListener {

    final Launcher launcher;

    OrientationTipListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        SharedPreferences.Editor editor = this.launcher.getSharedPreferences("home_settings", Context.MODE_PRIVATE).edit();
        // Stored inverted: checking stores false and unchecking stores true. It is written on
        // every toggle.
        editor.putBoolean("orientation_changed_tip", !isChecked);
        editor.commit();
    }
}
