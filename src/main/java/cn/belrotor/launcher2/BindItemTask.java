/*
 * Runnable that, when run, binds one item under the given name through the model's current
 * launcher callbacks, forwarding the bind callback with it.
 */
package cn.belrotor.launcher2;

class BindItemTask implements Runnable{

    final LauncherModel model;
    final ItemInfo info;
    final String name;
    final BindCallback callback;

    BindItemTask(LauncherModel model,ItemInfo info,String name,BindCallback callback) {
        this.model = model;
        this.info = info;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When the callbacks field is null or get() returns null, the bind is dropped with no
        // error.
        if (model.callbacks != null && model.callbacks.get() != null) {
            LauncherCallbacks launcherCallbacks = (LauncherCallbacks) model.callbacks.get();
            launcherCallbacks.bindItemWithName(info,name,callback);
        }
    }
}
