/*
 * Runnable posted by LauncherWidgetManager.postUpdate; when run it rewrites the widget's database
 * row from the values the widget fills in at that time.
 */
package cn.belrotor.launcher2;

class UpdateWidgetTask implements  Runnable{
    final LauncherWidgetManager owner;
    final LauncherAppWidgetInfo widgetInfo;

    UpdateWidgetTask(LauncherWidgetManager owner, LauncherAppWidgetInfo widgetInfo){
        this.owner = owner;
        this.widgetInfo = widgetInfo;
    }

    @Override
    public void run() {
        owner.updateWidgetInDb(widgetInfo);
    }
}
