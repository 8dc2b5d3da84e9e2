package cn.belrotor.launcher2;

/**
 * Told when the state a StateProvider watches changes (e.g. the number of missed calls).
 */
public interface StateListener {
    void onStateChanged(Object provider, Object state);
}
