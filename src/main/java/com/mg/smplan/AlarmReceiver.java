/*
 * Schedules, cancels and receives task alarms. setAlarm and cancelAlarm build their broadcast
 * through alarmIntent, keyed by the record id, so a cancel matches the alarm set for that same id.
 * onReceive reads the id back and starts the tone service through TaskUtils' tone intent. The
 * status-bar and reschedule helpers only delegate to TaskUtils and MyStatusBarNotifReceiver.
 */
package com.mg.smplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.media.MediaEntry;

/**
 * Receives the task alarms set through AlarmManager and hands the id to AlarmToneService. Each
 * alarm is keyed by the task id, negated for the snooze copy.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * Before Oreo the service is started under this receiver's wake lock, which
     * AlarmToneService.onDestroy releases.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0, which is passed on unchanged.
        int id = intent.getIntExtra("com.mg.smplan.ID", 0);
        Intent toneIntent = TaskUtils.buildToneIntent(context, intent, id);
        // Setting the action after the intent is built replaces any action buildToneIntent gave
        // it.
        toneIntent.setAction("com.mg.smplan.act_ply");
        // From Oreo on, background service starts are limited, so TaskUtils.startServiceSafely is
        // used instead of the wake-lock path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startWakefulService(context, toneIntent);
        } else {
            TaskUtils.startServiceSafely(context, toneIntent);
        }
    }

    private static PendingIntent alarmIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("com.mg.smplan.ID", id);
        // The id is the request code, so ids 42 and -42 get separate PendingIntents, and
        // FLAG_UPDATE_CURRENT refreshes the extra of an existing one.
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the record at its next pre-alarm, or at its own time; a snooze copy (negative id) at
     * its time. Rows that are done, disabled, notification-only or without a time are skipped.
     */
    public static void setAlarm(Context context, MediaEntry rec) {
        if (!rec.isArmable()) {
            return;
        }
        // Id -42 fires at its stored alarmTime, while id 42 fires at the time getNextOccurrence
        // computes.
        long time = rec.id < 0 ? rec.alarmTime : TaskUtils.getNextOccurrence(rec);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = alarmIntent(context, rec.id);
        // Exact timing is used only when allowed. On M and later without exact-alarm permission,
        // it falls back to an inexact alarm that still fires while idle, and below M setExact is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canScheduleExactAlarms(context)) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Removes the alarm of the record; with both set, also the one of its snooze copy.
     */
    public static void cancelAlarm(Context context, MediaEntry rec, boolean both) {
        if (rec == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        PendingIntent pi = alarmIntent(context, rec.id);
        am.cancel(pi);
        // Cancelling the PendingIntent itself, not only the alarm, means a later alarmIntent call
        // creates a fresh one.
        pi.cancel();
        if (both) {
            // Either form of the id gives the snooze key: 42 and -42 both map to -42.
            PendingIntent snooze = alarmIntent(context, Math.abs(rec.id) * -1);
            am.cancel(snooze);
            snooze.cancel();
        }
    }

    /**
     * Refreshes the status-bar notification and the widgets after alarms were set again.
     */
    public static void afterReschedule(Context context) {
        // The application context is passed, so no activity is held by the refresh.
        TaskUtils.refreshAlarms(context.getApplicationContext(), true, false, false);
    }

    public static void setStatusAlarm(Context context) {
        TaskUtils.refreshStatusBar(context, true);
    }

    public static void cancelStatusAlarm(Context context) {
        MyStatusBarNotifReceiver.scheduleStatusUpdate(context, 0L, true);
    }

    /**
     * Exact alarms need no permission before Android S, so true is returned there.
     */
    public static boolean canScheduleExactAlarms(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            return am != null && am.canScheduleExactAlarms();
        }
        return true;
    }
}
