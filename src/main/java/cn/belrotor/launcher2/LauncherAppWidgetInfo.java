/*
 * Keeps one placed app widget's favorites row: restoreFromCursor reads its widget id back from the
 * cursor, and fillValues writes the id with container, screen and position into ContentValues.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;

/**
 * An app widget placed on a page; its row keeps the widget id the AppWidgetHost gave it.
 */
public class LauncherAppWidgetInfo extends ItemInfo {
    public static final Parcelable.Creator CREATOR = new ItemInfoCreator(LauncherAppWidgetInfo.class);

    /**
     * Stays -1 until setAppWidgetId or restoreFromCursor gives it the host's id.
     */
    private int appWidgetId = -1;

    LauncherAppWidgetInfo() {
    }

    public LauncherAppWidgetInfo(ContentValues values) {
        super(values);
    }

    public LauncherAppWidgetInfo(Intent intent) {
        super(intent);
    }

    @Override
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues cv) {
        super.restoreFromCursor(app, c, cv);
        // cv holds a column index under each column name here, so its "appWidgetId" entry picks
        // the cursor column that c.getInt reads.
        appWidgetId = c.getInt(cv.getAsInteger("appWidgetId"));
    }

    @Override
    void fillValues(ContentValues values) {
        super.fillValues(values);
        values.put("appWidgetId", appWidgetId);
        values.put("container", container);
        values.put("screen", screen);
        values.put("position", position);
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }
}
