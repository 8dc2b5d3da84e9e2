/*
 * Runnable that, when run, asks the launcher application to check its license and does nothing
 * else.
 */
package cn.belrotor.launcher2;

class ApplicationCleanupTask implements Runnable{

    final LauncherApplication application;

    ApplicationCleanupTask(LauncherApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        this.application.checkLicense();
    }
}
