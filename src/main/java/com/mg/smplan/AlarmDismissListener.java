/*
 * Handles the dismiss button of an alarm dialog. A click cancels the alarm through AlarmReceiver,
 * records the dismissal through owner.updateRecord, shows a toast, calls owner.scheduleOnce and
 * cancels the alarm through TaskUtils. Then, if the owner's listener state exists and is not yet
 * dismissed, the task's row fades out.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.media.MediaEntry;
import state.AlarmTaskState;

public final class AlarmDismissListener implements DialogInterface.OnClickListener {
    
    public final DbUpdateCallback owner;
    public final Activity activity;
    public final MediaEntry alarm;
    public final AlarmReceiver receiver;

    public AlarmDismissListener(DbUpdateCallback owner, AlarmReceiver receiver, Activity activity, MediaEntry alarm) {
        this.owner = owner;
        this.receiver = receiver;
        this.activity = activity;
        this.alarm = alarm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context ctx = activity.getApplicationContext();
        AlarmReceiver.cancelAlarm(ctx, alarm, true);
        owner.updateRecord(alarm.id, alarm.snoozeCount, true);
        TaskUtils.showToast(activity, R.string.alrm_dimiss_desc, null, R.drawable.alarm_off, 0);
        // Zero goes as the second argument here, where the snooze listener passes the new snooze
        // time.
        owner.scheduleOnce(alarm.alarmTime, 0);
        TaskUtils.cancelAlarm(alarm.id, alarm.alarmTime, activity.getApplicationContext());
        // The listener must be an AlarmTaskState whose holder is a TaskViewHolder, otherwise the
        // casts fail.
        AlarmTaskState holder = (AlarmTaskState) owner.listener;
        // Skipping a state that is already dismissed keeps the row from fading out a second time.
        if (holder != null && !holder.dismissed){
            View v = ((TaskViewHolder) holder.holder).itemView;
            Animation anim = AnimationUtils.loadAnimation(v.getContext(), R.anim.tasks_fade_out);
            v.startAnimation(anim);
        }
    }
}
