/*
 * Runnable that tells the model's current launcher callbacks that binding has finished, and does
 * nothing when model.callbacks.get() returns null.
 */
package cn.belrotor.launcher2;

class BindFinishTask implements Runnable{

    final LauncherModel model;

    BindFinishTask(LauncherModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        LauncherCallbacks launcherCallbacks = (LauncherCallbacks) model.callbacks.get();
        if (launcherCallbacks != null) {
            launcherCallbacks.finishBinding();
        }
    }
}
