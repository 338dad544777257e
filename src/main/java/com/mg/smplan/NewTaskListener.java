/*
 * Handles two callbacks for a NewTaskActivity: a chosen ringtone updates the ringtone label, its
 * tag and the toggle icon, then may show a toast; a loaded MediaEntry is stored as the original
 * task, its pending alarm is cancelled, and it is loaded into the form unless a saved task exists.
 */
package com.mg.smplan;

import android.content.Context;
import android.os.Handler;

import app.media.MediaEntry;

public final class NewTaskListener implements EntryChangeCallback, ColorLoadListener {
    public final NewTaskActivity activity;
    public final int mode;

    public NewTaskListener(NewTaskActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onEntryChanged(String name, int size, String data, boolean setDefault) {
        switch (mode) {
            case 0:
                if (activity.ringtoneText != null) {
                    activity.ringtoneText.setText(name);
                    activity.ringtoneText.setTag(data);
                }

                // The ringtone counts as active only when a specific entry was picked, neither the
                // default nor a null data value; each mode value takes these same steps.
                boolean ringtoneStat = !setDefault && data != null;
                activity.updateToggleIcon(activity.ringtoneIcon, activity.ringtoneText, ringtoneStat, R.drawable.ic_task_ringtone_active, R.drawable.ic_task_ringtone_silent);

                activity.showToastIfNeeded(size, setDefault);
                break;
            default:
                if (activity.ringtoneText != null) {
                    activity.ringtoneText.setText(name);
                    activity.ringtoneText.setTag(data);
                }

                boolean stat = !setDefault && data != null;
                activity.updateToggleIcon(activity.ringtoneIcon, activity.ringtoneText, stat, R.drawable.ic_task_ringtone_active, R.drawable.ic_task_ringtone_silent);

                activity.showToastIfNeeded(size, setDefault);
        }
    }

    @Override
    public void onColorLoaded(MediaEntry mediaEntry) {
        activity.originalTask = mediaEntry;
        activity.repeatEndTime = mediaEntry.endTime;

        // cancel the pending alarm of this task
        if (mediaEntry.alarmTime != 0 && mediaEntry.isArmable()) {
            final Context applicationContext = activity.getApplicationContext();
            TaskUtils.cancelAlarm(mediaEntry.id, mediaEntry.alarmTime, applicationContext);
        }
        // A non-null savedTask keeps the restored form instead of overwriting it with the loaded
        // entry.
        if (activity.savedTask == null) {
            activity.loadTask(activity.originalTask);
        }
        if (mediaEntry.isArmable()) {
            // Runs DelayedRunnable 300 ms later on this thread's looper, only for armable entries.
            new Handler().postDelayed(new DelayedRunnable(
                    9, activity, mediaEntry), 300L);
        }
    }
}
