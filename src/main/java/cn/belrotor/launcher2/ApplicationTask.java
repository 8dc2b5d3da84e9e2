package cn.belrotor.launcher2;

/**
 * When run, calls initRalvoto on the application and nothing else.
 */
class ApplicationTask implements Runnable{
    final LauncherApplication application;

    ApplicationTask(LauncherApplication application) {
        this.application = application;
    }

    @Override
    public void run() {
        this.application.initRalvoto();
    }
}
