package com.mg.smplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class MyStatusBarNotifReceiver extends WakefulBroadcastReceiver {
    /**
     * Request code 78 names this one alarm. Setting it replaces the earlier one, and cancel
     * removes it. Type 0 is wall-clock time that wakes the device.
     */
    public static void scheduleStatusUpdate(Context context, long triggerAtMillis, boolean cancel) {
        Intent intent = new Intent(context, MyStatusBarNotifReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 78, intent, 201326592);
        AlarmManager am = (AlarmManager) context.getSystemService("alarm");
        if (am != null) {
            if (cancel) {
                am.cancel(pi);
            } else {
                am.set(0, triggerAtMillis, pi);
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The update runs on its own thread so the broadcast callback returns at once; the pending
        // result keeps the broadcast, and the alarm's wake hold, alive until the refresh is done.
        PendingResult result = goAsync();
        Thread t = new Thread(() -> {
            TaskUtils.refreshAlarms(context, true, false, false);
            result.finish();
        }, "StatusBarUpdateThread");
        t.start();
    }
}
