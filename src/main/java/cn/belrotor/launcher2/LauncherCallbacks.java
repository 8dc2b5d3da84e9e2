/*
 * Methods the model's tasks call on the launcher UI to bind widgets, folders, items and apps, to
 * finish binding, and to update or remove items; BindFinishTask, BindFolderTask, BindItemTask and
 * UpdateItemTask all reach the launcher through it.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

public interface LauncherCallbacks {

    void startBinding();
    void finishBinding();
    void bindAppWidget(LauncherAppWidgetInfo item);
    void stopBinding();
    void setBusy(boolean busy);
    boolean isLoading();
    void bindFolder(BindCallback callback);
    void bindItems(ArrayList shortcuts);
    void bindItemWithName(ItemInfo item, String name, BindCallback bindCallback);
    void bindFolderItems(ArrayList list);
    void bindApps(ArrayList apps, boolean start);
    void bindPageItems(ArrayList items, int startIndex, int pageBoundary);
    public void updateItem(AtomItemInfo item);
    public void updateItems(ArrayList items);
    void refreshApps(ArrayList apps);
    void removeApps(ArrayList apps, boolean removeWidget);
}
