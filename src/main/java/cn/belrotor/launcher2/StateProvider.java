package cn.belrotor.launcher2;

/**
 * Watches one state (a count shown as a badge) and tells its listener when it changes.
 */
public interface StateProvider {
    void setListener(StateListener listener);

    void clearListener(StateListener listener);

    Object getState(Object object);
}
