package cn.belrotor.launcher2;

/**
 * Which items an icon design is applied to.
 */
public enum TraversalType {
    TRAVERSAL_ASSIGNED_VIEW,
    TRAVERSAL_ASSIGNED_PAGE,
    TRAVERSAL_ALL_APP,
    TRAVERSAL_ALL_SHORTCUT,
    TRAVERSAL_ALL_SYSTEM,
    TRAVERSAL_ALL_NON_SYSTEM,
    TRAVERSAL_ALL
}
