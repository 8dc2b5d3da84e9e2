package cn.belrotor.launcher2;

/**
 * Screen numbers below 0 belong to the widget container, not to a desktop page.
 */
final class ItemPosition {
    static boolean isInWidgetContainer(int screen) {
        return screen < 0;
    }
}
