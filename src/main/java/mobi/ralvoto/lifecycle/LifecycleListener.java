package mobi.ralvoto.lifecycle;

/**
 * Told when it is added to the AppLifeCycleManager, and when the app may go on in the foreground.
 */
public interface LifecycleListener {
    void onRegistered();

    void onForeground();
}
