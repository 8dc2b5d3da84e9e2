package cn.belrotor.launcher2;

/**
 * Container values of items: -100 is the desktop, -200 the dock, an id at or above 0 a folder.
 */
public final class ItemContainerUtils {
    public static boolean isContainerType(int type) {
        return type == -100 || type == -200;
    }

    public static boolean isWorkspaceScreen(int screen) {
        return screen >= 0;
    }
}
