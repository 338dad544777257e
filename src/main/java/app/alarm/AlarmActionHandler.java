/*
 * Either cancels or snoozes the alarm of a loaded media entry, chosen by kind. Kind 1 casts the
 * target to MainActivity; any other kind casts it to SetSnoozeActivity, so a target of the wrong
 * type fails the cast. When cancelling, value is passed to TaskUtils.cancelAlarm and also picks
 * the provider row to update. When snoozing, value is a number of minutes, and the entry is
 * changed in place before AlarmReceiver.setAlarm gets it.
 */
package app.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import app.media.MediaEntry;

import com.mg.smplan.AlarmReceiver;
import com.mg.smplan.AppContProvider;
import com.mg.smplan.ColorLoadListener;
import com.mg.smplan.ContentQueryHandler;
import com.mg.smplan.MainActivity;
import com.mg.smplan.R;
import com.mg.smplan.SetSnoozeActivity;
import com.mg.smplan.TaskUtils;

public final class AlarmActionHandler implements ColorLoadListener {

    public final int kind;
    public final Object target;
    public final int value;

    public AlarmActionHandler(int value, int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void onColorLoaded(MediaEntry entry) {
        int value = this.value;
        Object ob = this.target;
        switch (kind) {
            case 1:
                int filterMode = MainActivity.filterMode;
                MainActivity mainActivity = (MainActivity) ob;
                // getClass() throws NullPointerException on a null target before any alarm is
                // cancelled.
                mainActivity.getClass();
                try {
                    AlarmReceiver.cancelAlarm(mainActivity.getApplicationContext(), entry, true);
                    Context applicationContext = mainActivity.getApplicationContext();
                    TaskUtils.cancelAlarm(value, entry.alarmTime, applicationContext);
                    TaskUtils.refreshAlarmsOnChange(mainActivity.getApplicationContext(), entry.alarmTime, 0L);
                    // The return completes after the finally block, so case 1 never falls through
                    // into the snooze branch; an exception from the cancel calls propagates after
                    // the row is stamped.
                    return;
                } finally {
                    // The finally block runs after the return, and also when cancelling throws, so
                    // the row's _upd_dt is stamped either way. Value 42 targets path segment 42
                    // under AppContProvider.baseUri.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_upd_dt", System.currentTimeMillis());
                    ContentQueryHandler queryHandler = new ContentQueryHandler(mainActivity.getApplicationContext());
                    queryHandler.update(Uri.withAppendedPath(
                            AppContProvider.baseUri, value + ""), contentValues, null);

                }
            default:
                int snoozeNone = SetSnoozeActivity.SNOOZE_NONE;
                SetSnoozeActivity snoozeActivity = (SetSnoozeActivity) ob;
                snoozeActivity.getClass();
                // Flips the sign of the id on the caller's own entry object, so id 7 reaches
                // setAlarm as -7.
                entry.id *= -1;
                entry.snoozeTaken = 0;
                long expiry = entry.alarmTime;
                long snoozeTime = value * 60000L;
                entry.alarmTime = expiry + snoozeTime;
                // The snooze counts from now and replaces the sum from the line above, so value 10
                // gives now plus 600000 ms.
                entry.alarmTime = System.currentTimeMillis() + snoozeTime;
                TaskUtils.showToast(snoozeActivity, Toast.LENGTH_SHORT, snoozeActivity.getString(R.string.snooze_set) + " " + TaskUtils.buildDateSpan(snoozeActivity.getApplicationContext(), entry.alarmTime, false, "_", false), R.drawable.pos_feedback, 1);
                AlarmReceiver.setAlarm(snoozeActivity.getApplicationContext(), entry);
                return;
        }
    }
}
