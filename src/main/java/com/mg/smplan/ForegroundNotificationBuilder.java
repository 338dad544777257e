package com.mg.smplan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Quiet notification that keeps a short service (InitTasksService) in the foreground while it
 * re-arms the alarms. It uses the low-importance foreground channel of the alarm tone service.
 */
public final class ForegroundNotificationBuilder {
    public final Context context;

    public ForegroundNotificationBuilder(Context context) {
        this.context = context;
    }

    public final Notification build() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("SMPLAN_FOREGROUND_ALARM_CHNL", context.getString(2131886246), NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, "SMPLAN_FOREGROUND_ALARM_CHNL")
                .setSmallIcon(2131230979)
                .setContentTitle(context.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSilent(true)
                .build();
    }
}
