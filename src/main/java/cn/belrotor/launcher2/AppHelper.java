/*
 * Reads and writes per-item icon settings through the content provider at
 * CustomIconUris.notifyUri, keyed by the item's intent URI. loadIconState fills an item's
 * IconState from the matching row and leaves the item unchanged when no row matches.
 * applyIconState replaces the row, sets the state on the item and asks ItemCache to update the
 * item's icon.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cn.belrotor.launcher2.cache.ItemCache;

/**
 * Keeps each item's IconState in the customicon table, one row per item intent.
 */
public class AppHelper {
    private final LauncherApplication app;

    public AppHelper(LauncherApplication app) {
        this.app = app;
    }

    public void loadIconState(AtomItemInfo item) {
        // The order of these columns fixes the indexes read below, from 0 for iconName to 5 for
        // shadow.
        Cursor c = app.getContentResolver().query(CustomIconUris.notifyUri, new String[] {
                "iconName", "position", "type", "showLabel", "roundedCorners", "shadow"
        }, "intent=?", new String[] { item.getIntent().toUri(0) }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                IconState state = new IconState();
                state.iconName = c.getString(0);
                state.position = c.getInt(1);
                state.type = c.getInt(2);
                // Booleans come back as integers; any nonzero value reads as true.
                state.showLabel = c.getInt(3) != 0;
                state.roundedCorners = c.getInt(4) != 0;
                state.shadow = c.getInt(5) != 0;
                item.setIconState(state);
            }
            c.close();
        }
    }

    /** Stores the state, gives it to the item and draws the item's icon again. */
    public void applyIconState(AtomItemInfo item, IconState state) {
        ContentValues values = new ContentValues();
        values.put("intent", item.getIntent().toUri(0));
        values.put("iconName", state.iconName);
        values.put("position", state.position);
        values.put("type", state.type);
        values.put("showLabel", state.showLabel);
        values.put("roundedCorners", state.roundedCorners);
        values.put("shadow", state.shadow);
        ContentResolver cr = app.getContentResolver();
        // Deleting before inserting leaves one fresh row for this intent instead of adding a
        // second one.
        cr.delete(CustomIconUris.notifyUri, "intent=?", new String[] { item.getIntent().toUri(0) });
        cr.insert(CustomIconUris.notifyUri, values);
        item.setIconState(state);
        ItemCache.getInstance(app).removeAndUpdate(item, true, true);
    }
}
