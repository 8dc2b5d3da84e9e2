/*
 * Keeps an in-memory list of the launcher's widgets and mirrors changes to the favorites table.
 * The list changes at once on the caller's thread. When refresh is true, each database write is
 * posted through LauncherModel.post as a task that calls back into this manager's InDb methods.
 * One shared instance is created lazily and holds the context that
 * BitmapScaler.getApplicationContext returns for the first caller.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;

import cn.belrotor.launcher2.util.BitmapScaler;

public class LauncherWidgetManager {

    private ArrayList widgets = new ArrayList();
    private static LauncherWidgetManager instance = null;
    private Context context;


    private LauncherWidgetManager(Context context){
        this.context = context;
    }

    public static LauncherWidgetManager getInstance(Context context){
        // Later calls return the first instance, whatever context they pass.
        if(instance == null)
            instance = new LauncherWidgetManager(BitmapScaler.getApplicationContext(context));

        return instance;
    }

    public void addWidget(LauncherAppWidgetInfo widgetInfo, boolean refresh){
        widgets.add(widgetInfo);
        // With refresh false only the list changes, and the database is left as it is.
        if(refresh)
            LauncherModel.post(new AddWidgetTask(this, widgetInfo));
    }

    public void removeWidget(LauncherAppWidgetInfo widgetInfo, boolean refresh){
        widgets.remove(widgetInfo);
        if(refresh)
            LauncherModel.post(new DeleteWidgetTask(this, widgetInfo));
    }

    public void clearWidgets(boolean refresh){
        widgets.clear();
        if(refresh)
            LauncherModel.post(new ClearWidgetsTask(this));
    }

    public void postUpdate(LauncherAppWidgetInfo widgetInfo) {
        LauncherModel.post(new UpdateWidgetTask(this, widgetInfo));
    }

    public void insertWidgetInDb(LauncherAppWidgetInfo widgetInfo, boolean notifyObservers) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = this.context.getContentResolver();
        widgetInfo.fillValues(values);
        // notifyObservers picks between the notifying and the non-notifying favorites URI;
        // AddWidgetTask passes false.
        Uri result = cr.insert(notifyObservers ? FavoritesUris.notifyUri :
                FavoritesUris.noNotifyUri, values);

        // A null result leaves the widget's id unchanged. Otherwise the second path segment is
        // parsed as the new id, so a path /table/42 gives 42, and a non-numeric segment makes
        // parseInt throw.
        if (result != null) {
            widgetInfo.setId(Integer.parseInt(result.getPathSegments().get(1)));
        }
    }

    public void updateWidgetInDb(LauncherAppWidgetInfo widgetInfo) {
        final ContentValues values = new ContentValues();
        final ContentResolver cr = this.context.getContentResolver();
        widgetInfo.fillValues(values);
        long itemId = widgetInfo.getId();
        // The row is chosen only by the id the widget holds at that moment, so the id set by
        // insertWidgetInDb decides which row changes.
        cr.update(FavoritesUris.favoriteUri(itemId, false), values, null, null);
    }

    public void deleteWidgetInDb(LauncherAppWidgetInfo widgetInfo){
        final ContentResolver cr = this.context.getContentResolver();
        long itemId = widgetInfo.getId();
        cr.delete(FavoritesUris.favoriteUri(itemId, false), null, null);
    }

    public void deleteAllWidgetsInDb(){
        // Issues one delete per widget currently in the list; the list itself is not changed here.
        for(Iterator iterator = widgets.iterator(); iterator.hasNext();){
            LauncherAppWidgetInfo widget = (LauncherAppWidgetInfo) iterator.next();
            deleteWidgetInDb(widget);
        }
    }
}
