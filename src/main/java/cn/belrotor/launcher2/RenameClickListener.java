/*
 * Applies the rename dialog's text to the item's custom title and to its label view, then redraws
 * the widget container when the item is on it.
 */
package cn.belrotor.launcher2;

import android.view.View;
import android.widget.EditText;

// Applies the text of the rename dialog to the item and its view.
class RenameClickListener implements View.OnClickListener {

    final Launcher launcher;
    final EditText editText;
    final AtomItemInfo item;
    final View view;

    RenameClickListener(Launcher launcher, EditText editText, AtomItemInfo item, View view) {
        this.launcher = launcher;
        this.editText = editText;
        this.item = item;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            String newTitle = this.editText.getText().toString();
            // Empty text leaves the title unchanged, but the widget container below is still
            // invalidated.
            if (newTitle != null && newTitle.length() > 0) {
                // Returning here skips the widget container redraw as well.
                if (newTitle.equals(this.item.getTitle())) {
                    return;
                }
                this.item.setCustomTitle(newTitle, true);
                if (this.view instanceof BubbleTextView) {
                    ((BubbleTextView) this.view).setText(newTitle);
                }
                // The view's drawing cache is dropped so that the next draw shows the new label.
                this.view.destroyDrawingCache();
            }
            // This runs after any rename and also when the text was empty.
            if (ItemPosition.isInWidgetContainer(this.item.getScreen())) {
                this.launcher.widgetContainer.invalidate();
            }
        }
    }
}
