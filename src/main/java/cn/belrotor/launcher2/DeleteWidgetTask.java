/*
 * Runnable posted by removeWidget; when run it deletes the widget's database row using the id the
 * widget holds at that moment.
 */
package cn.belrotor.launcher2;

class DeleteWidgetTask implements  Runnable{
    final LauncherWidgetManager owner;
    final LauncherAppWidgetInfo widgetInfo;
    DeleteWidgetTask(LauncherWidgetManager owner, LauncherAppWidgetInfo widgetInfo){
        this.owner = owner;
        this.widgetInfo = widgetInfo;
    }

    @Override
    public void run() {
        owner.deleteWidgetInDb(widgetInfo);
    }
}
