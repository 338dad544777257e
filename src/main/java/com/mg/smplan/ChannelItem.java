/*
 * A task notification bound to one NotificationChannel. Every scheduling, snooze and alarm setting
 * is forwarded to the TaskNotification base, and the notification builder is created lazily on
 * that channel's id.
 */
package com.mg.smplan;

import android.app.NotificationChannel;
import android.content.Context;

import java.util.ArrayList;

import androidx.core.app.NotificationCompat;

public final class ChannelItem extends TaskNotification {
    /**
     * Null until the first getBuilder call; after that, each call returns this same builder, so
     * settings applied to it carry over.
     */
    public NotificationCompat.Builder cachedInfo;
    public final NotificationChannel channel;

    public ChannelItem(Context context, NotificationChannel channel, boolean withAlarm, int id, String msgTxt, String tone,
                       boolean sticky, boolean recurring, boolean canSnooze, String rpt, long dueTime, boolean isEnabled,
                       int snoozeNumber, int snoozeMinutes, boolean isSnoozed, boolean isFuture, long endTime, ArrayList<String> alarm_list) {
        super(id, snoozeNumber, snoozeMinutes, dueTime, endTime, context, msgTxt, tone, rpt, alarm_list, withAlarm, recurring, canSnooze, isEnabled, isSnoozed, isFuture, sticky);
        this.channel = channel;
    }

    @Override
    public final NotificationCompat.Builder getBuilder() {
        // Built once and reused.
        if (cachedInfo == null) {
            // themeContext is inherited, and the channel id ties each notification built here to
            // the given channel.
            cachedInfo = new NotificationCompat.Builder(themeContext, channel.getId());
        }
        return cachedInfo;
    }
}
