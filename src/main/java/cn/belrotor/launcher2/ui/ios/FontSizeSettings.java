/*
 * Single-choice list of font size rates: it marks the rate passed in, and a click returns the
 * matching rate under "font_size_rate" and finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingsItem;
import cn.belrotor.launcher2.Launcher;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class FontSizeSettings extends AbsSettingsActivity implements OnItemClickListener {

    public static final int[] sizeLabels = {
            R.string.font_size_bigs, R.string.font_size_middle,
            R.string.font_size_small, R.string.font_size_empty};
    /**
     * Parallel to sizeLabels, so both must keep the same order; the 0.0f entry goes with the
     * font_size_empty label, and FontAndIconSettings matches these exact floats.
     */
    public static final float[] sizeRates = {1.2f, 1.0f, 0.8f,0.0f};

    private Intent launchIntent;
    private int selectedIndex;
    private List sizeItems;
    private IosLikeListContainer listContainer;
    private float currentRate;

    @Override
    protected void initViews() {
        launchIntent = getIntent();
        currentRate = launchIntent.getFloatExtra("font_size_rate", Launcher.fontSizeRate);

        setTitle(R.string.font_size);

        listContainer = new IosLikeListContainer(this);
        sizeItems = new ArrayList();

        for (int i = 0; i < sizeLabels.length; i++) {
            SettingsItem settingItem = new SettingsItem("font_size_" + i,
                    4, null, getString(sizeLabels[i]),
                    "false", null);

            // Exact float match; a rate missing from sizeRates leaves no row marked and
            // selectedIndex at 0.
            if (currentRate == sizeRates[i]) {
                selectedIndex = i;
                settingItem.value = "true";
            }

            sizeItems.add(settingItem);
        }
        listContainer.setItems(sizeItems);
        listContainer.getListView().setOnItemClickListener(this);
        this.addView(listContainer);
    }

    /**
     * Marks the clicked size as selected and returns it to the caller.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position,
                            long id) {
        // Clicking the already marked row skips the swap but still returns its rate.
        if (selectedIndex != position) {
            SettingsItem oldItem = (SettingsItem) sizeItems.get(selectedIndex);
            SettingsItem newItem = (SettingsItem) sizeItems.get(position);
            oldItem.value = "false";
            newItem.value = "true";

            listContainer.refresh();
            selectedIndex = position;
        }
        applySizeSelection(position);
    }

    private void applySizeSelection(final int position) {
        Intent intent = new Intent();
        intent.putExtra("font_size_rate", sizeRates[position]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
