package cn.belrotor.launcher2;

/**
 * Told when the icon drawable it showed is released.
 */
public interface DrawableReleaseListener {
    void onDrawableReleased(BindCallback callback);
}
