/*
 * Dispatches a tap on the options menu: row 0 opens the shortcut picker and row 1 opens the widget
 * picker.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.AdapterView;

// Handles clicks on the two-entry options menu and closes it.
class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final Launcher launcher;

    MenuItemClickListener(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (position) {
            case 0:
                this.launcher.openShortcutPicker();
                break;
            case 1:
                this.launcher.pickAppWidget();
                break;
        }
        // The menu closes even for rows other than 0 and 1, which do nothing else.
        cn.belrotor.ioslikeui.MenuDialog.getCurrent().dismiss();
    }
}
