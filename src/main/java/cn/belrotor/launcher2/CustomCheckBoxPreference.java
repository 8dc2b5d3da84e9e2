/*
 * Checkbox preference whose summary text turns red while checked. When unchecked, the summary goes
 * back to the platform's small text appearance, which also replaces the red colour on a reused row
 * view.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import mobi.ralvoto.launcher7pro.R;

public class CustomCheckBoxPreference extends CheckBoxPreference {

    public CustomCheckBoxPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boolean isChecked = isChecked();
        Resources res = view.getResources(); 
        TextView sum = (TextView) view.findViewById(android.R.id.summary);
        if (sum != null) {
            if (isChecked) {
                sum.setTextColor(res.getColor(R.color.red));
            } else {
                sum.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
            }
        }
    }


}
