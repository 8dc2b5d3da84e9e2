package cn.belrotor.iconloader;

import android.content.ComponentName;

/**
 * What the item cache asks of the theme: which components it has icons for.
 */
public interface IconResolver {
    boolean hasIcon(ComponentName component);

    boolean hasCalendarIcon();

    boolean hasClockIcon();

    /**
     * The stand-in component of a stock app, by its index in IconRenderer.ACTIVITY_ALIASES (2 is
     * the calendar, 5 the clock).
     */
    static ComponentName getDefaultComponent(int index) {
        return ComponentName.unflattenFromString(IconRenderer.ACTIVITY_ALIASES[index]);
    }
}
