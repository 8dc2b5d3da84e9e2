package cn.belrotor.ioslikeui;

/** Told when a row's switch is turned; the button's tag is its row (IItemBase). */
public interface OnToggleChangedListener {
    void onToggleChanged(IosLikeToggleButton button, boolean checked);
}
