/*
 * Holds predicates for selecting items. A TraversalPredicate judges a whole list by its first
 * item, and an ItemPredicate judges each item in the lists that pass. Most take the ItemCache and
 * keep nothing from it; those with state hold a flag or a reference item given at construction.
 * Two shared tests back many of them: whether an app item comes from a system package that has not
 * been updated, and whether two items lie on the same desktop page. Item filters that cast to
 * AtomItemInfo throw if a list they see holds any other kind of item.
 */
package cn.belrotor.launcher2.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.belrotor.launcher2.AppItemInfo;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.CalendarItemInfo;
import cn.belrotor.launcher2.CalendarShortcutInfo;
import cn.belrotor.launcher2.ClockItemInfo;
import cn.belrotor.launcher2.ClockShortcutInfo;
import cn.belrotor.launcher2.FolderInfo;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherAppWidgetInfo;
import cn.belrotor.launcher2.LauncherModel;
import cn.belrotor.launcher2.ShortcutInfo;

/**
 * The list and item filters of ItemCache's queries. A list filter looks at the first item of a
 * class list (all of one class); an item filter at each item of the lists let through.
 */
final class ItemFilters {
    /** An app item of a system package that was not updated. */
    static boolean isSystem(ItemInfo item) {
        // Non-app items, and apps with no intent or no component, count as non-system; the lookup
        // needs the component's package name.
        if (!(item instanceof AppItemInfo) || item.getIntent() == null || item.getIntent().getComponent() == null) {
            return false;
        }
        try {
            // Asks the package manager on every call, with no extra flags.
            ApplicationInfo info = LauncherModel.application.getPackageManager().getApplicationInfo(
                    item.getIntent().getComponent().getPackageName(), 0);
            // Example: a preinstalled app has FLAG_SYSTEM; after the user installs an update it
            // also has FLAG_UPDATED_SYSTEM_APP and then counts as non-system.
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is no longer installed counts as non-system.
            return false;
        }
    }

    /** On the desktop page that the other item is on. */
    static boolean samePage(ItemInfo item, ItemInfo other) {
        // -100 is the container that Workspace.savePositions writes for pages; items in the dock
        // or any other container never match, and nothing matches when other is null.
        return other != null && item.getContainer() == -100 && other.getContainer() == -100
                && item.getScreen() == other.getScreen();
    }
}

final class AllItemsListFilter implements TraversalPredicate {
    AllItemsListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Every list passes, whatever its class.
        return true;
    }
}

final class TraversalSystemListFilter implements TraversalPredicate {
    TraversalSystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Only app lists pass, the one class that isSystem can ever report as system.
        return first instanceof AppItemInfo;
    }
}

final class TraversalNonSystemListFilter implements TraversalPredicate {
    TraversalNonSystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Only app lists pass, so shortcuts and other classes never reach an item filter here,
        // though isSystem calls them non-system.
        return first instanceof AppItemInfo;
    }
}

final class TraversalShortcutListFilter implements TraversalPredicate {
    TraversalShortcutListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // The test is instanceof, so lists of ShortcutInfo subclasses pass as well.
        return first instanceof ShortcutInfo;
    }
}

final class TraversalAppListFilter implements TraversalPredicate {
    TraversalAppListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class TraversalAllListFilter implements TraversalPredicate {
    TraversalAllListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AtomItemInfo;
    }
}

final class TraversalPageListFilter implements TraversalPredicate {
    TraversalPageListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Only the list's class is judged here, not which page its items are on.
        return first instanceof AtomItemInfo;
    }
}

final class TraversalSystemItemFilter implements ItemPredicate {
    TraversalSystemItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // True only for apps of system packages that have not been updated; shortcuts and every
        // other kind are false.
        return ItemFilters.isSystem(item);
    }
}

final class TraversalNonSystemItemFilter implements ItemPredicate {
    TraversalNonSystemItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // The exact opposite of the system test, so shortcuts, folders and apps whose package is
        // gone all match.
        return !ItemFilters.isSystem(item);
    }
}

final class TraversalShortcutItemFilter implements ItemPredicate {
    TraversalShortcutItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Every item passes; which items are kept is decided by the list filter alone.
        return true;
    }
}

final class TraversalAppItemFilter implements ItemPredicate {
    TraversalAppItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        return true;
    }
}

final class TraversalAllItemFilter implements ItemPredicate {
    TraversalAllItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        return true;
    }
}

final class TraversalPageItemFilter implements ItemPredicate {
    private final ItemInfo page;
    TraversalPageItemFilter(ItemCache cache, ItemInfo page) {
        this.page = page;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Keeps items on the same desktop page as the given item; with a null page nothing
        // matches.
        return ItemFilters.samePage(item, page);
    }
}

final class FilteredSystemListFilter implements TraversalPredicate {
    FilteredSystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class FilteredNonSystemListFilter implements TraversalPredicate {
    FilteredNonSystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class FilteredShortcutListFilter implements TraversalPredicate {
    FilteredShortcutListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof ShortcutInfo;
    }
}

final class FilteredAppListFilter implements TraversalPredicate {
    FilteredAppListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class FilteredAllListFilter implements TraversalPredicate {
    FilteredAllListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AtomItemInfo;
    }
}

final class FilteredPageListFilter implements TraversalPredicate {
    private final boolean dropTarget;
    FilteredPageListFilter(ItemCache cache, boolean dropTarget) {
        this.dropTarget = dropTarget;
    }

    @Override
    public boolean matches(ItemInfo first) {
        // A drop target sees only lists of atom items; otherwise lists headed by a FolderInfo pass
        // as well.
        return first instanceof AtomItemInfo || (!dropTarget && first instanceof FolderInfo);
    }
}

final class FilteredSystemItemFilter implements ItemPredicate {
    private final boolean filterSystem;
    FilteredSystemItemFilter(ItemCache cache, boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // With filterSystem true every item gives false; with it false, only system apps match.
        return ItemFilters.isSystem(item) && !filterSystem;
    }
}

/** Non-system items are never filtered out as system ones. */
final class FilteredNonSystemItemFilter implements ItemPredicate {
    FilteredNonSystemItemFilter(ItemCache cache, boolean filterSystem) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // The result never depends on filterSystem; it is the plain non-system test.
        return !ItemFilters.isSystem(item);
    }
}

final class FilteredShortcutItemFilter implements ItemPredicate {
    private final boolean filterSystem;
    FilteredShortcutItemFilter(ItemCache cache, boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // With filterSystem false every item passes. With it true, a system app gives !(true &&
        // true) = false and is dropped.
        return !(filterSystem && ItemFilters.isSystem(item));
    }
}

final class FilteredAppItemFilter implements ItemPredicate {
    private final boolean filterSystem;
    FilteredAppItemFilter(ItemCache cache, boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Same rule as the shortcut filter: system apps drop out only when filterSystem is set.
        return !(filterSystem && ItemFilters.isSystem(item));
    }
}

final class FilteredAllItemFilter implements ItemPredicate {
    private final boolean filterSystem;
    FilteredAllItemFilter(ItemCache cache, boolean filterSystem) {
        this.filterSystem = filterSystem;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Same rule again; non-app items are never system, so they always pass.
        return !(filterSystem && ItemFilters.isSystem(item));
    }
}

final class FilteredPageItemFilter implements ItemPredicate {
    private final boolean filterSystem;
    private final AtomItemInfo page;
    /** dropTarget only changes which lists are looked at (FilteredPageListFilter). */
    FilteredPageItemFilter(ItemCache cache, boolean filterSystem, boolean dropTarget, AtomItemInfo page) {
        this.filterSystem = filterSystem;
        this.page = page;
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Both tests must hold: on the same desktop page as page, and not a system app when
        // filterSystem is set. A null page matches nothing.
        return ItemFilters.samePage(item, page) && !(filterSystem && ItemFilters.isSystem(item));
    }
}

final class VisibleListFilter implements TraversalPredicate {
    VisibleListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AtomItemInfo;
    }
}

final class VisibleItemFilter implements ItemPredicate {
    VisibleItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Keeps items that are not hidden; an item that is not an AtomItemInfo throws
        // ClassCastException here.
        return !((AtomItemInfo) item).isHidden();
    }
}

final class PageItemsListFilter implements TraversalPredicate {
    PageItemsListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Lists headed by an atom item or by a folder pass.
        return first instanceof AtomItemInfo || first instanceof FolderInfo;
    }
}

final class AppShortcutListFilter implements TraversalPredicate {
    AppShortcutListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Lists of apps or shortcuts pass, subclasses included.
        return first instanceof AppItemInfo || first instanceof ShortcutInfo;
    }
}

final class AppShortcutItemFilter implements ItemPredicate {
    AppShortcutItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // Only items on the desktop (-100) pass; the dock and other containers are left out.
        return item.getContainer() == -100;
    }
}

final class NonSystemListFilter implements TraversalPredicate {
    NonSystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class NonSystemItemFilter implements ItemPredicate {
    NonSystemItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // The same non-system test as TraversalNonSystemItemFilter.
        return !ItemFilters.isSystem(item);
    }
}

final class SystemListFilter implements TraversalPredicate {
    SystemListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AppItemInfo;
    }
}

final class SystemItemFilter implements ItemPredicate {
    SystemItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // The same system test as TraversalSystemItemFilter.
        return ItemFilters.isSystem(item);
    }
}

final class AssignedListFilter implements TraversalPredicate {
    AssignedListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AtomItemInfo;
    }
}

final class AssignedItemFilter implements ItemPredicate {
    AssignedItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // An item counts as assigned when getIconState is not null; the cast needs an
        // AtomItemInfo.
        return ((AtomItemInfo) item).getIconState() != null;
    }
}

final class CustomListFilter implements TraversalPredicate {
    CustomListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Decided by the first item's own isCustom, not by its class.
        return first.isCustom();
    }
}

final class LooseListFilter implements TraversalPredicate {
    LooseListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first instanceof AtomItemInfo;
    }
}

final class CalendarListFilter implements TraversalPredicate {
    CalendarListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Lists of either calendar item class pass.
        return first instanceof CalendarItemInfo || first instanceof CalendarShortcutInfo;
    }
}

final class ClockListFilter implements TraversalPredicate {
    ClockListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Lists of either clock item class pass.
        return first instanceof ClockItemInfo || first instanceof ClockShortcutInfo;
    }
}

final class ItemsOfTypeListFilter implements TraversalPredicate {
    ItemsOfTypeListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Every list passes except those headed by a folder or an app widget.
        return !(first instanceof FolderInfo) && !(first instanceof LauncherAppWidgetInfo);
    }
}

final class CustomFilteredListFilter implements TraversalPredicate {
    CustomFilteredListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        return first.isCustom();
    }
}

final class CustomFilteredItemFilter implements ItemPredicate {
    CustomFilteredItemFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo item) {
        // The same hidden test, and the same cast, as VisibleItemFilter.
        return !((AtomItemInfo) item).isHidden();
    }
}

final class WidgetListFilter implements TraversalPredicate {
    WidgetListFilter(ItemCache cache) {
    }

    @Override
    public boolean matches(ItemInfo first) {
        // Only lists headed by an app widget pass.
        return first instanceof LauncherAppWidgetInfo;
    }
}
