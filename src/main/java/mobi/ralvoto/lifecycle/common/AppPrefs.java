package mobi.ralvoto.lifecycle.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import mobi.ralvoto.lifecycle.AlarmFactory;

/**
 * The life-cycle's stored state. At first use the first check is scheduled for then, and a copy
 * that is not registered (still in free mode, until switched to normal) has DEADLINE_SPAN; from that
 * deadline on it can't start the checker any more. Starting the checker installs the alarm of the next check: the validity
 * check soon after the scheduled time for a quiet check, the daily alarm after one that may pop up
 * (it follows the server's answer), which also moves the schedule on by a day.
 */
public class AppPrefs {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long DEADLINE_SPAN = 7 * DAY;

    private static SharedPreferences prefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_lifecycle", Context.MODE_PRIVATE);
        if (!prefs.contains("scheduled")) {
            long now = System.currentTimeMillis();
            prefs.edit().putLong("scheduled", now).putLong("deadline", now + DEADLINE_SPAN).commit();
        }
        return prefs;
    }

    public static Date getLastRunDate(Context context) {
        return new Date(prefs(context).getLong("last_run", 0));
    }

    public static Date getScheduledDate(Context context) {
        return new Date(prefs(context).getLong("scheduled", 0));
    }

    public static Date getDeadline(Context context) {
        return new Date(prefs(context).getLong("deadline", 0));
    }

    public static boolean isRegistered(Context context) {
        return !prefs(context).getBoolean("free_mode", true);
    }

    public static void setFreeMode(Context context, boolean free) {
        prefs(context).edit().putBoolean("free_mode", free).commit();
    }

    public static boolean tryStartChecker(Context context, boolean needPopup, int state) {
        long now = System.currentTimeMillis();
        if (!isRegistered(context) && now >= getDeadline(context).getTime()) {
            return false;
        }
        SharedPreferences.Editor editor = prefs(context).edit().putInt("check_state", state);
        if (needPopup) {
            editor.putLong("last_run", now).putLong("scheduled", now + DAY).commit();
            AlarmFactory.installDailyAlarm2(context);
        } else {
            editor.commit();
            AlarmFactory.installValidCheckerAlarm2(context);
        }
        return true;
    }

    public static void resetCheckState(Context context) {
        prefs(context).edit().putInt("check_state", 0).commit();
    }

    public static void markChecked(Context context) {
        prefs(context).edit().putLong("last_run", System.currentTimeMillis()).commit();
    }
}
