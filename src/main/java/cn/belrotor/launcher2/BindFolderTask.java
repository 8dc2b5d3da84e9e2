/*
 * Runnable that passes a folder bind callback to the model's current launcher callbacks when run,
 * and skips the call when no callbacks are set.
 */
package cn.belrotor.launcher2;

class BindFolderTask implements Runnable{
    final LauncherModel model;
    final BindCallback callback;

    BindFolderTask(LauncherModel model, BindCallback callback) {
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Both checks are needed: the reference field itself can be null, and so can the object it
        // returns.
        if (model.callbacks != null && model.callbacks.get() != null) {
            LauncherCallbacks launcherCallbacks = (LauncherCallbacks) model.callbacks.get();
            launcherCallbacks.bindFolder(callback);
        }
    }
}
