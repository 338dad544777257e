/*
 * Handles the snooze button of an alarm dialog. It cancels the current alarm, stores the snooze
 * time as the alarm's new time, sets the alarm again for that time, shows a toast and hands the
 * time to the owner.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import app.media.MediaEntry;

public final class AlarmSnoozeListener implements DialogInterface.OnClickListener {
    
    public final DbUpdateCallback owner;
    public final Activity activity;
    public final MediaEntry alarm;
    public final long snoozeTime;

    public AlarmSnoozeListener(DbUpdateCallback owner, Activity activity, MediaEntry alarm, AlarmReceiver receiver, long snoozeTime) {
        this.owner = owner;
        this.activity = activity;
        this.alarm = alarm;
        this.snoozeTime = snoozeTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context ctx = activity.getApplicationContext();
        AlarmReceiver.cancelAlarm(ctx, alarm, true);
        TaskUtils.updateAlarmTime(alarm.id, snoozeTime, ctx);
        // Set before scheduling so setAlarm uses the snooze time.
        alarm.alarmTime = snoozeTime;
        AlarmReceiver.setAlarm(ctx, alarm);
        TaskUtils.showToast(activity, R.string.txt_snoozing, null, R.drawable.alarm_snooze, 0);
        // Both arguments equal snoozeTime here, because alarmTime was overwritten just above.
        owner.scheduleOnce(alarm.alarmTime, snoozeTime);
        // Runs after setAlarm and also gets the snooze time as the alarm's time.
        TaskUtils.cancelAlarm(alarm.id, alarm.alarmTime, activity.getApplicationContext());
    }
}
