/*
 * Holds an activity and an alarm task state. updateRecord writes one task row through
 * ContentQueryHandler, and scheduleOnce forwards a refresh to TaskUtils no more than once per
 * instance, guarded by pending.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Serves an activity: marks a task done and refreshes the status bar once.
 */
public final class DbUpdateCallback {
	public final int mode;
	public final Object context;
	public final Object listener;
	public boolean pending;

	public DbUpdateCallback(Activity context, state.AlarmTaskState listener) {
		mode = 0;
		this.context = context;
		this.listener = listener;
		pending = true;
	}

	/**
	 * Always writes _st as 1 and the snooze value; _upd_dt is set to now only when refreshStatus
	 * is true. The row is addressed by appending alarmId to AppContProvider.baseUri, so id 7
	 * targets baseUri/7.
	 */
	public void updateRecord(int alarmId, int snoozeMs, boolean refreshStatus) {
		ContentValues values=new ContentValues();
		if(refreshStatus)
			values.put("_upd_dt", System.currentTimeMillis());
		values.put("_st", 1);
		values.put("_sn_tacked", snoozeMs);
		new ContentQueryHandler(((Activity) this.context).getApplicationContext())
				.update(Uri.withAppendedPath(AppContProvider.baseUri, Integer.toString(alarmId)), values, refreshStatus ? null : "_upd_dt");
	}

	public void scheduleOnce(long snoozeMs, long interval) {
		// Runs the status-bar refresh once, then ignores later calls.
		if (pending) {
			TaskUtils.refreshAlarmsOnChange(((Activity) context).getApplicationContext(), snoozeMs, interval);
			pending = false;
		}
	}
}
