/*
 * Runnable that, when run, asks the widget manager to delete the database rows of the widgets in
 * its list.
 */
package cn.belrotor.launcher2;

class ClearWidgetsTask implements  Runnable{
    final LauncherWidgetManager owner;
    ClearWidgetsTask(LauncherWidgetManager owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.deleteAllWidgetsInDb();
    }
}
