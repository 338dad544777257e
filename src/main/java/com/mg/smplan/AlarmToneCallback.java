/*
 * Receives a loaded MediaEntry for an alarm and decides how to present it. With notify set, it
 * posts a notification and stops the service's alarm. Otherwise it runs an AlarmTask with the
 * service's application context. Entries that fail the time and state check just stop the alarm.
 * The constructor flags are fixed for each instance.
 */
package com.mg.smplan;

import android.content.Context;

import app.media.MediaEntry;

import java.util.ArrayList;

public final class AlarmToneCallback implements ColorLoadListener {
    public final AlarmToneService service;
    public final int offset;
    public final boolean notify;
    public final boolean backward;
    public final boolean showFull;
    public final boolean keepAwake;
    public final boolean fullScreen;

    public AlarmToneCallback(AlarmToneService service, int offset, boolean notify, boolean backward, boolean showFull, boolean keepAwake, boolean fullScreen) {
        this.service = service;
        this.offset = offset;
        this.notify = notify;
        this.backward = backward;
        this.showFull = showFull;
        this.keepAwake = keepAwake;
        this.fullScreen = fullScreen;
    }

    @Override
    public final void onColorLoaded(MediaEntry entry) {
        // Entries whose type or state is 1, or that have no time, are closed straight away with
        // the unsigned offset.
        if (entry.noTime != 1 && entry.done != 1 && entry.alarmTime != 0L) {
            // The sign comes only from backward, so an offset of -5 becomes 5, or -5 when backward
            // is true.
            int sign = backward ? -1 : 1;
            int signedOffset = Math.abs(offset) * sign;
            if (notify) {
                ArrayList list = TaskUtils.getSummaryList(service, entry, signedOffset, true);
                // The notification text is capped at 300 characters; a null summary passes through
                // as null.
                String text = entry.summary != null && entry.summary.length() > 300 ? entry.summary.substring(0, 300) : entry.summary;
                // repeating entry that still has repeats left
                boolean repeatsLeft = entry.snoozePeriod != 0 && entry.snoozeCount - entry.snoozeTaken > 0;
                TaskUtils.showNotification(signedOffset, entry.snoozeTaken, entry.snoozePeriod, entry.alarmTime, entry.endTime,
                        service, text, entry.tone, entry.repeat, list, false, true, false, false, repeatsLeft, backward, false);
                service.stopAlarm(signedOffset, true);
            } else {
                // Vibration follows the entry's fullScreen flag, while the constructor's
                // fullScreen goes into the params together with the unsigned offset.
                boolean vibrate = entry.fullScreen == 1;
                AlarmToneParams params = new AlarmToneParams(service, fullScreen, offset, entry);
                new AlarmTask(entry, signedOffset, vibrate, showFull, keepAwake, params)
                        .execute(new Context[]{service.getApplication()});
            }
        } else {
            service.stopAlarm(offset, true);
        }
    }
}
