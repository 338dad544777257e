/*
 * A TaskNotification that supplies the notification builder its base class asks for. The builder
 * is created lazily on the first getBuilder call with the themed context and a null channel id,
 * and the same instance is returned after that.
 */
package com.mg.smplan;

import android.content.Context;

import java.util.ArrayList;

import androidx.core.app.NotificationCompat;

public final class ReminderNotification extends TaskNotification {
    public NotificationCompat.Builder builder;
    /**
     * All arguments are forwarded unchanged; the base constructor does all the field setup.
     */
    public ReminderNotification(int id, int snoozeNumber, int snoozeMinutes, long dueTime, long endTime, Context context, String msgTxt,
                         String tone, String rpt, ArrayList alarm_list, boolean withAlarm, boolean recurring, boolean canSnooze,
                         boolean isEnabled, boolean isSnoozed, boolean isFuture, boolean sticky) {
        super(id, snoozeNumber, snoozeMinutes, dueTime, endTime, context, msgTxt, tone, rpt, alarm_list, withAlarm, recurring, canSnooze, isEnabled, isSnoozed, isFuture, sticky);
    }
    @Override public final NotificationCompat.Builder getBuilder() {
        if (builder == null) { // Check if builder is not already created
            builder = new NotificationCompat.Builder(themeContext, (String) null);
        }
        return builder;
    }
}
