package cn.belrotor.ioslikeui.multilangsupport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Makes the views of a layout and gives each TextView whose android:text names a resource the
 * text of the loaded language package.
 */
public class LanguageInflaterFactory implements LayoutInflater.Factory {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		View view;
		try {
			view = LayoutInflater.from(context).createView(name, name.indexOf('.') < 0 ? "android.widget." : null, attrs);
		} catch (ClassNotFoundException e) {
			// android.view.* and others: the inflater makes them itself
			return null;
		} catch (InflateException e) {
			return null;
		}
		int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
		if (view instanceof TextView && textId != 0 && LanguageManager.getInstance().hasLanguagePackage()) {
			((TextView) view).setText(LanguageManager.getInstance().getLanguageResources().getText(textId));
		}
		return view;
	}
}
