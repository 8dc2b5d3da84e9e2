/*
 * Computes wake-up times from dates stored in AppPrefs and schedules them as RTC_WAKEUP alarms
 * that broadcast "task_receiver_action", the action AppLifeCycleManager registers its TaskReceiver
 * for. Both install methods share one request code with FLAG_CANCEL_CURRENT, so installing either
 * alarm replaces the pending intent of the previous one. Times are randomized with a Random seeded
 * from the current time.
 */
package mobi.ralvoto.lifecycle;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import mobi.ralvoto.lifecycle.common.AppPrefs;

public class AlarmFactory {
    private static final String TAG = "AlarmFactory";
    private static final int ALARM_REQUEST_CODE = 1;

    public static void installDailyAlarm2(Context context) {
        Date date = computeDailyAlarmTime(context);
        Log.i(TAG, "installDailyAlarm(" + context.getPackageName() + ") Date " + date);
        AlarmManager manager = getAlarmManager(context);
        // set replaces any alarm already registered with a matching PendingIntent.
        manager.set(AlarmManager.RTC_WAKEUP, date.getTime(), getAlarmIntent(context));
    }

    public static void installValidCheckerAlarm2(Context context) {
        Date date = computeValidCheckerTime(context);
        Log.i(TAG, "installValidCheckerAlarm(" + context.getPackageName() + ") Date " + date);
        AlarmManager manager = getAlarmManager(context);
        manager.set(AlarmManager.RTC_WAKEUP, date.getTime(), getAlarmIntent(context));
    }

    public static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent("task_receiver_action");
        // FLAG_CANCEL_CURRENT cancels the earlier pending intent before a new one is created.
        PendingIntent sender = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return sender;
    }

    public static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static Date computeDailyAlarmTime(Context context) {
        // Get the last run date.
        Date last = AppPrefs.getLastRunDate(context);

        // The deprecated constructor truncates both dates to local midnight, so the day comparison
        // ignores time of day.
        @SuppressWarnings("deprecation")
        final Date lastRun = new Date(last.getYear(), last.getMonth(), last.getDate());

        // Get the scheduled date.
        Date sc = AppPrefs.getScheduledDate(context);
        @SuppressWarnings("deprecation")
        final Date scheduled = new Date(sc.getYear(), sc.getMonth(), sc.getDate());

        final Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(scheduled);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Date alarm = null;
        long currTime = System.currentTimeMillis();
        final Random random = new Random(currTime);
        // If the last run falls on an earlier day than the scheduled date, or after the scheduled
        // instant, the alarm falls between the scheduled instant and the next midnight. For a
        // 10:00 schedule that is a random point in the remaining 14 hours. Otherwise it falls at a
        // random time during the day after the scheduled day.
        if (lastRun.before(scheduled) || last.after(sc)) {
            long timeSpan = random.nextInt((int) (tomorrow.getTime().getTime() - sc.getTime()));
            long alarmTime = sc.getTime() + timeSpan;
            alarm = new Date(alarmTime);
        } else {
            // 24 hours is 86,400,000 ms, which fits in an int.
            long timeSpan = random.nextInt(24 * 60 * 60 * 1000);
            long alarmTime = tomorrow.getTime().getTime() + timeSpan;
            alarm = new Date(alarmTime);
        }

        Date deadLine = AppPrefs.getDeadline(context);
        // While the app is unregistered, the alarm is never later than the deadline.
        if (!AppPrefs.isRegistered(context)) {
            if (alarm.after(deadLine))
                alarm = deadLine;
        }

        return alarm;
    }

    public static Date computeValidCheckerTime(Context context) {
        Date scheduledDate = AppPrefs.getScheduledDate(context);
        long alarmTime = scheduledDate.getTime();
        long timeSpan = 1000 * 60 * 5;  // 5 minutes.
        Random random = new Random(System.currentTimeMillis());
        // The result lands between 5 and 10 minutes after the scheduled date: 300,000 ms plus a
        // random value in [0, 300,000).
        alarmTime += timeSpan + random.nextInt((int) timeSpan);
        return new Date(alarmTime);
    }
}
