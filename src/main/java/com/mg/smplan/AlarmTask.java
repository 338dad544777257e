/*
 * Runs a task's alarm work off the main thread: given a Context, it shows the notification when
 * mode is positive or when a snooze still has repeats left, records the used snooze, then decides
 * how the task fires next. Rescheduling takes one branch: re-arm the same task for pending advance
 * reminders, call scheduleNextSnooze with -1 when there is no repeat rule or the end time has
 * passed, or compute and schedule the next repeat. The returned mode reaches onPostExecute, which
 * uses params to replay or stop the tone.
 */
package com.mg.smplan;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;

import app.media.MediaEntry;

/**
 * {@link AsyncTask} used to show the task notification on demand.
 */
public final class AlarmTask extends AsyncTask<Context, Void, Integer> {
    public final MediaEntry task;
    public final int mode;
    public final boolean notify;
    public final boolean showFull;
    public final boolean keepAwake;
    /**
     * Tone service state read on the main thread after the work; when null, onPostExecute leaves
     * the tone alone.
     */
    public final AlarmToneParams params;

    public AlarmTask(MediaEntry task, int mode, boolean notify, boolean showFull,
                     boolean keepAwake, AlarmToneParams params) {
        this.params = params;
        this.task = task;
        this.mode = mode;
        this.notify = notify;
        this.showFull = showFull;
        this.keepAwake = keepAwake;
    }

    /**
     * Drops the seconds and milliseconds of the given time.
     */
    private static long hourMin(long millis) {
        // Uses the default time zone's calendar, e.g. 10:15:42.500 becomes 10:15:00.000, so the
        // current minute can be compared with alarmTime in doInBackground.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));
        return calendar.getTimeInMillis();
    }

    @Override
    public final Integer doInBackground(Context... contextArr) {
        final Context context = contextArr[0];
        if (context != null && task != null) {
            // True while the task snoozes and has snoozes left, e.g. snoozeCount 3 and snoozeTaken
            // 1 leave 2.
            boolean delayed = task.snoozePeriod != 0 && task.snoozeCount - task.snoozeTaken > 0;

            // a snooze that still has repeats left
            boolean snoozed = mode < 0 && delayed;
            // Caps the notification text at 300 characters, e.g. a 450-character summary keeps its
            // first 300; a null summary stays null.
            String text = task.summary == null || task.summary.length() <= 300 ? task.summary : task.summary.substring(0, 300);
            ArrayList actionList = null;
            // Mode 0, or a negative mode with no snooze left, shows nothing but still runs the
            // rescheduling below.
            if (mode > 0 || snoozed) {
                // Number of the snooze being shown: with snoozeTaken 1 a snooze shows 2, while the
                // stored count is raised only afterwards.
                int s_no = snoozed ? task.snoozeTaken + 1 : task.snoozeTaken;
                actionList = TaskUtils.getSummaryList(context,
                        task, mode, false);
                // show alarm
                TaskUtils.showNotification(mode, s_no, task.snoozePeriod, task.alarmTime,
                        task.endTime, context, text, task.tone, task.repeat,
                        actionList, notify, false, showFull, keepAwake, delayed, snoozed, false);
            }

            // update snooze-count
            if (snoozed) {
                // Incremented after the notification, so the notification used s_no from the old
                // count; the new value is persisted together with whether any summary actions were
                // listed.
                task.snoozeTaken = task.snoozeTaken + 1;
                TaskUtils.updateSnoozeTacked(context, task.id, task.snoozeTaken, actionList != null
                        && actionList.size() > 0);
            }
            // True when the task has no repeat rule.
            boolean noUrl = task.repeat == null || task.repeat.trim().isEmpty();
            // Re-arms the same task when any advance reminder is set, the alarm is still in the
            // future, it is not the current minute and it differs from the next occurrence;
            // otherwise tasks without a repeat rule, and repeating tasks whose end time has
            // passed, go to scheduleNextSnooze with -1 instead of a time.
            if (((task.monthBefore + task.weekBefore + task.threeDaysBefore + task.dayBefore + task.hourBefore) > 0) && task.alarmTime > System.currentTimeMillis()
                    && (task.alarmTime != hourMin(System.currentTimeMillis()) && TaskUtils.getNextOccurrence(
                    task) != task.alarmTime)) {
                new AlarmReceiver().setAlarm(context, task);
            } else if (noUrl) {
                TaskUtils.scheduleNextSnooze(context, task, -1);
            } else if (task.endTime != 0 && task.endTime <= System.currentTimeMillis()) {
                TaskUtils.scheduleNextSnooze(context, task, -1);
            } else {
                long date = task.endTime;
                // Next firing time derived from the current alarm time and the repeat rule.
                long diff = TaskUtils.computeNextAlarm(task.alarmTime, task.repeat);

                // An endTime of 0 means no end, so any next time is scheduled; otherwise only a
                // time not after endTime is, and nothing is scheduled past it.
                if (date == 0 || diff <= date) { // scheduleNextAlarm
                    TaskUtils.scheduleNextSnooze(context, task, diff);
                    // Only a positive mode also arms a new entry built from this task's fields,
                    // passing the absolute id, diff and snoozeTaken + 1 alongside the other
                    // values.
                    if (mode > 0) {
                        // create new alarm to fire again
                        new AlarmReceiver().setAlarm(context, new MediaEntry(
                                Math.abs(task.id), task.category, text, task.done, task.alarmOn,
                                task.tone, diff, task.repeat, task.parent, task.noTime,
                                task.updated, task.syncId, task.snoozePeriod, task.snoozeCount,
                                task.snoozeTaken + 1, task.notes, task.fullScreen, task.listSyncId, task.monthBefore,
                                task.weekBefore, task.threeDaysBefore, task.dayBefore, task.hourBefore, task.endTime
                        ));
                    }
                }
            }
            // refresh alarm ui
            TaskUtils.refreshAlarms(context.getApplicationContext(), true, false, false);
        }
        // Returned even when context or task is null, so onPostExecute still gets the mode.
        return mode;
    }

    @Override
    public final void onPostExecute(Integer mode) {
        // Runs on the main thread. The tone is replayed when params.fullScreen is set and either
        // params.offset or the returned mode matches AlarmPlayer.alarmId; any other case stops the
        // tone for params.offset.
        if (params != null) {
            int result = mode;
            AlarmToneService service = params.service;
            boolean replay = params.fullScreen;
            int taskId = params.offset;
            MediaEntry entry = params.entry;
            if (replay && taskId == AlarmPlayer.alarmId) {
                service.playAlarm(taskId, entry);
            } else if (replay && result == AlarmPlayer.alarmId) {
                service.playAlarm(result, entry);
            } else {
                service.stopAlarm(taskId, false);
            }
        }
    }
}
