/*
 * An immutable holder that passes the three earliest times (snooze, today, reminders) as one value
 * from the reader to the scheduler.
 */
package com.mg.smplan;

/**
 * Times read by TaskUtils.readAlarmTimes from AppContProvider.TIME_STATUS_URI, from which
 * scheduleStatusBarUpdate picks the next status-bar refresh. 0 means none.
 */
public final class StatusBarTimes {
    /**
     * All three fields are final and set only by the constructor.
     */
    public final long snoozeMinTime;
    public final long todayMinTime;
    public final long remindersMinTime;

    public StatusBarTimes(long snoozeMinTime, long todayMinTime, long remindersMinTime) {
        this.snoozeMinTime = snoozeMinTime;
        this.todayMinTime = todayMinTime;
        this.remindersMinTime = remindersMinTime;
    }
}
