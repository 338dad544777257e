/*
 * Combines a cursor consumer and a context holder around one stored Context. accept reads alarm
 * times from the cursor and schedules a status bar update with them. getContext returns the stored
 * context for every index value.
 */
package com.mg.smplan;

import android.content.Context;
import android.database.Cursor;

public final class CursorContextListener implements ToneHost, CursorConsumer {
    public final int index;
    public final Context context;

    public CursorContextListener(Context context, int i) {
        this.index = i;
        this.context = context;
    }

    @Override
    public void accept(Cursor cursor) {
        StatusBarTimes alarmTimes = TaskUtils.readAlarmTimes(cursor);
        TaskUtils.scheduleStatusBarUpdate(this.context, alarmTimes);
    }

    @Override
    public Context getContext() {
        switch (this.index) {
            case 0:
                int i = AlarmMuteReceiver.REQUEST_CODE;
                break;
            case 1:
                int i2 = ButtonListener.DEFAULT_ID;
                break;
        }
        return this.context;
    }
}
