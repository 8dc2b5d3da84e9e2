/*
 * Builds a Dialog from the ios_dialog layout as soon as the builder is created. Each setter fills
 * in or reveals one view of that dialog and returns the builder, so calls can be chained. A button
 * setter makes its button visible and wraps the listener so that the dialog closes first. show()
 * records the dialog in a static field that getDialog() returns to any caller.
 */
package cn.belrotor.ioslikeui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.ralvoto.launcher7pro.R;

/**
 * A dialog with a title, a message or a view, and OK/cancel buttons; a button closes it, then
 * calls its listener.
 */
public class IosLikeDialogBuilder {
    /**
     * Shared by all builders: the last dialog passed to show(), or null before any has been shown.
     */
    private static Dialog dialog;

    private final Context context;
    /**
     * Created and given its layout in the constructor, so every setter can find its views at once.
     */
    private final Dialog building;

    public IosLikeDialogBuilder(Context context) {
        this.context = context;
        building = new Dialog(context);
        building.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before setContentView, so these two calls stay in
        // this order.
        building.setContentView(R.layout.ios_dialog);
    }

    public IosLikeDialogBuilder setTitle(int resId) {
        return setTitle(context.getString(resId));
    }

    public IosLikeDialogBuilder setTitle(String title) {
        ((TextView) building.findViewById(R.id.dialog_title)).setText(title);
        return this;
    }

    public IosLikeDialogBuilder setMessage(int resId) {
        return setMessage(context.getString(resId));
    }

    public IosLikeDialogBuilder setMessage(String message) {
        TextView view = (TextView) building.findViewById(R.id.dialog_message);
        view.setText(message);
        view.setVisibility(View.VISIBLE);
        return this;
    }

    public IosLikeDialogBuilder setView(View view) {
        ((FrameLayout) building.findViewById(R.id.dialog_content)).addView(view);
        return this;
    }

    /**
     * The height is in pixels and is set on the content frame's existing layout params.
     */
    public IosLikeDialogBuilder setContentHeight(int height) {
        View content = building.findViewById(R.id.dialog_content);
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = height;
        content.setLayoutParams(lp);
        return this;
    }

    public IosLikeDialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        return button(R.id.dialog_positive, textId, listener);
    }

    public IosLikeDialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        return button(R.id.dialog_negative, textId, listener);
    }

    /**
     * Used by both button setters: sets the text, shows the button and installs a click handler
     * that closes the dialog even when the listener is null.
     */
    private IosLikeDialogBuilder button(int id, int textId, final View.OnClickListener listener) {
        Button button = (Button) building.findViewById(id);
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener always sees the dialog
                // already closed.
                building.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public Dialog show() {
        // Recorded before showing so getDialog() can return it; a later show() from any builder
        // replaces it.
        dialog = building;
        building.show();
        return building;
    }

    /** The dialog shown last. */
    public static Dialog getDialog() {
        return dialog;
    }
}
