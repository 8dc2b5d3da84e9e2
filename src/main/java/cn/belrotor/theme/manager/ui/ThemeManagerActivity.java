/*
 * Shows installed themes in a gallery and applies the one tapped. onCreate wraps the shared themes
 * list in the adapter, makes the gallery the whole content view and then starts ThemeLoadTask with
 * this activity; refreshViews redraws the gallery when the list changes. A tap records the
 * position under selectionLock, stores that entry's package name as current_theme and leaves
 * ThemeUtils.refresh to apply it only when it differs from the applied icon pack.
 */
package cn.belrotor.theme.manager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.iconloader.ThemeEntry;
import cn.belrotor.launcher2.CustomGallery;
import cn.belrotor.theme.manager.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme gallery: lists the installed themes with their previews; tapping one applies it.
 */
public class ThemeManagerActivity extends Activity implements AdapterView.OnItemClickListener {
    /** ThemeEntry items, filled by ThemeLoadTask. */
    List themes = new ArrayList();
    SharedPreferences preferences;
    final Object selectionLock = new Object();
    /**
     * Starts at -1; onItemClick sets it to the tapped position while holding selectionLock.
     */
    int selectedIndex = -1;
    ThemeSelector themeSelector;
    private ThemeGalleryAdapter adapter;

    /**
     * The gallery, which can be moved to a theme.
     */
    static class ThemeSelector extends CustomGallery {
        ThemeSelector(Context context) {
            super(context, null);
        }

        void select(int position) {
            setSelection(position);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        adapter = new ThemeGalleryAdapter(this, themes);
        themeSelector = new ThemeSelector(this);
        themeSelector.setAdapter(adapter);
        themeSelector.setOnItemClickListener(this);
        setContentView(themeSelector);
        new ThemeLoadTask(this).execute();
    }

    void refreshViews() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the theme as current_theme and applies it.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        synchronized (selectionLock) {
            selectedIndex = position;
        }
        // Committed before refresh runs, because refresh reads current_theme back from the default
        // preferences to decide whether to apply anything.
        preferences.edit().putString("current_theme", ((ThemeEntry) themes.get(position)).packageName).commit();
        ThemeUtils.refresh(this, false);
    }
}
