/*
 * Runnable posted by LauncherWidgetManager.addWidget; when run it inserts the widget's row through
 * the favorites URI that does not notify content observers.
 */
package cn.belrotor.launcher2;

class AddWidgetTask implements Runnable{
    final LauncherWidgetManager owner;
    final LauncherAppWidgetInfo widgetInfo;
    AddWidgetTask(LauncherWidgetManager owner, LauncherAppWidgetInfo widgetInfo){
        this.owner = owner;
        this.widgetInfo = widgetInfo;
    }

    @Override
    public void run() {
        owner.insertWidgetInDb(widgetInfo, false);
    }
}
