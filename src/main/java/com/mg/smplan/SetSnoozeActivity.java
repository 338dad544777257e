/*
 * Transparent activity that opens the snooze dialog from an alarm notification, even over the lock
 * screen. onCreate reads the task id and snooze values from the intent, mutes the ringing alarm
 * and shows a non-cancelable SnoozeDialogFragment with those values. The dialog's choice arrives
 * in onRangeSelected, which either just closes, cancels the alarm and its notification, or writes
 * new snooze values to the content provider, reloads the alarm and removes the notification. Every
 * path ends with finish.
 */
package com.mg.smplan;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import app.alarm.AlarmActionHandler;

public class SetSnoozeActivity extends BaseActivity implements RangeSelectionListener {

    public static final int SNOOZE_NONE = 0;

    /**
     * These defaults are used only when the intent carries no extras. With extras, a missing key
     * falls back to the TaskUtils tables.
     */
    public int selectedPriority = 15;
    public int selectedCount = 3;
    /**
     * May arrive with either sign. The code uses its absolute value for the database record and
     * the negated absolute value for the later mute calls and the notification id.
     */
    public int taskId = 0;
    /**
     * When true, the dialog offers cancelling, and a choice equal to the initial values is not
     * written.
     */
    public boolean canCancelSnooze = false;

    @Override
    public final int getThemeResId(){
        return R.style.Theme_Transparent;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turns the screen on and shows the window over the keyguard, so the dialog can be reached
        // from a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            taskId = b.getInt("com.mg.smplan.t_id");
            TaskUtils.muteAlarm(this, Math.abs(taskId), false, true);
            if (b.containsKey("com.mg.smplan.t_s_pr")) {
                selectedPriority = b.getInt("com.mg.smplan.t_s_pr");
            } else {
                selectedPriority = TaskUtils.durationMinutes[TaskUtils.repeatMode];
            }
            if (b.containsKey("com.mg.smplan.t_s_cnt")) {
                selectedCount = b.getInt("com.mg.smplan.t_s_cnt");
            } else {
                selectedCount = TaskUtils.weekDayIntervals[TaskUtils.repeatUnit];
            }
            if (b.containsKey("com.mg.smplan.t_can_cncl_snz")) {
                canCancelSnooze = b.getBoolean("com.mg.smplan.t_can_cncl_snz");
            }
        }

        // After recreation the fragment manager already holds the dialog under this tag, so it is
        // reused with its saved arguments.
        SnoozeDialogFragment snoozeFrg = (SnoozeDialogFragment) getSupportFragmentManager().findFragmentByTag("SNOOZE_FRG");
        if (snoozeFrg == null) {
            snoozeFrg = new SnoozeDialogFragment();
            b = new Bundle();
            b.putInt("com.mg.smplan.sel_snz_pr", selectedPriority);
            b.putInt("com.mg.smplan.sel_snz_count", selectedCount);
            b.putBoolean("com.mg.smplan.from_notif", true);
            b.putBoolean("com.mg.smplan.shw_cncl", canCancelSnooze);
            snoozeFrg.setArguments(b);
            snoozeFrg.setCancelable(false);
        }
        // Shown only when not yet added, so a restored fragment is not shown twice.
        if (!snoozeFrg.isAdded()) {
            snoozeFrg.show(getSupportFragmentManager(), "SNOOZE_FRG");
        }
    }

    @Override
    public final void onRangeSelected(int snoozePriority, int snoozeCount) {
        // A negative priority closes the activity without changing the alarm.
        if (snoozePriority < 0){
            finish();
        }
        else{
            // A sum equal to SNOOZE_NONE, for example 0 and 0, cancels the snooze: the alarm is
            // muted, its notification removed and the alarm dismissed.
            if (snoozeCount + snoozePriority == SNOOZE_NONE){
                //cancel
                int id;
                Context ctx = getApplicationContext();
                // The negated id goes both to muteAlarm and to computeNotifId, so the notification
                // cancelled is the one for that form of the id.
                TaskUtils.muteAlarm(ctx, id = -1 * Math.abs(taskId), false, true);
                id = TaskNotification.computeNotifId(id, 0);
                NotificationManager nm = SmPlanApp.instance.getNotificationManager();
                nm.cancel(id);
                TaskUtils.dismissAlarm(this, taskId);
            }
            else if (!canCancelSnooze || snoozeCount != selectedCount || snoozePriority != selectedPriority){
                int id = Math.abs(taskId);

                ContentResolver cr = getContentResolver();
                Uri uri = Uri.withAppendedPath(AppContProvider.baseUri, "" + Math.abs(id));
                ContentValues cv = new ContentValues();
                cv.put("_sn_pr", snoozePriority);
                cv.put("_sn_cnt", snoozeCount);
                // The tracking flag is reset and the update time is stamped along with the new
                // values.
                cv.put("_sn_tacked", 0);
                cv.put("_upd_dt", System.currentTimeMillis());
                cr.update(uri, cv, null, null);
                Context ctx = getApplicationContext();
                TaskUtils.loadAlarmById(ctx, Math.abs(id), new AlarmActionHandler(snoozePriority, 2, this));
                TaskUtils.muteAlarm(ctx, id = -1 * Math.abs(taskId), false, true);
                id = TaskNotification.computeNotifId(id, 0);
                NotificationManager nm = SmPlanApp.instance.getNotificationManager();
                nm.cancel(id);
            }
            finish();
        }
    }
}
