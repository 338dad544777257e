package com.mg.smplan;

import android.app.NotificationChannel;
import android.content.Context;

import java.util.ArrayList;

import androidx.core.app.NotificationCompat;

/**
 * Task notification tied to one notification channel; the builder is created lazily from the
 * content title and the channel id.
 */
public final class ChannelItem extends TaskNotification {
    public NotificationCompat.Builder cachedInfo;
    public final NotificationChannel channel;

    public ChannelItem(Context context, NotificationChannel channel, boolean showColor, int showSnooze, String contentTitle, String contentText,
                       boolean taskDone, boolean showAlarm, boolean showOk, String title, long dueTime, boolean isRepeating,
                       int snoozeMinutes, int repeatType, boolean isSticky, boolean isOnGoing, long id, ArrayList<String> optionText) {
        super(showSnooze, snoozeMinutes, repeatType, dueTime, id, context, contentTitle, contentText, title, optionText, showColor, showAlarm, showOk, isRepeating, isSticky, isOnGoing, taskDone);
        this.channel = channel;
    }

    @Override
    public final NotificationCompat.Builder getBuilder() {
        // Built once and reused.
        if (cachedInfo == null) {
            cachedInfo = new NotificationCompat.Builder(themeContext, channel.getId());
        }
        return cachedInfo;
    }
}
