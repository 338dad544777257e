/*
 * Schedules and receives the alarm-tone mute. scheduleMute sets or cancels one RTC_WAKEUP
 * broadcast. onReceive copies that broadcast's extras, task id included, into an AlarmMuteService
 * intent, which it starts under a wake lock.
 */
package com.mg.smplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Before Oreo, mutes the alarm tone when its duration ends: AlarmPlayer schedules this receiver,
 * which hands over to AlarmMuteService under a wake lock.
 */
public class AlarmMuteReceiver extends WakefulBroadcastReceiver {
    public static final int REQUEST_CODE = 79;

    /**
     * One mute alarm at a time: setting it replaces the earlier one, and cancel removes it.
     */
    public static void scheduleMute(int id, long triggerAtMillis, Context context, boolean cancel) {
        Intent intent = new Intent(context, AlarmMuteReceiver.class);
        intent.putExtra("com.mg.smplan.ID", id);
        // The fixed REQUEST_CODE, with an intent that differs only in its extra, makes every call
        // resolve to the same PendingIntent, since extras do not count when intents are matched.
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE, intent, 201326592);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Without an AlarmManager the call does nothing.
        if (am != null) {
            if (cancel) {
                am.cancel(pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AlarmMuteService.class);
        service.putExtras(intent);
        startWakefulService(context, service);
    }
}
