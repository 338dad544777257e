package com.mg.smplan;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Mode 1 forwards live-data results to a loader listener, and mode 0 serves an activity. The cast
 * in each method assumes the matching constructor was used.
 */
public final class DbUpdateCallback<T> implements androidx.lifecycle.Observer<T> {
	public final int mode;
	public final Object context;
	public final Object listener;
	public boolean pending;

	public DbUpdateCallback(k0.f_2 context, j0.a_2 listener) {
		mode = 1;
		this.context = context;
		this.listener = listener;
	}

	public DbUpdateCallback(Activity context, N.i_2 listener) {
		mode = 0;
		this.context = context;
		this.listener = listener;
		// Starts pending so the first scheduleOnce call runs.
		pending = true;
	}

	public void updateRecord(int alarmId, int snoozeMs, boolean refreshStatus) {
		ContentValues values=new ContentValues();
		if(refreshStatus)
			values.put("_upd_dt", System.currentTimeMillis());
		values.put("_st", 1);
		values.put("_sn_tacked", snoozeMs);
		// Needs an Activity context, so this works only after the mode 0 constructor.
		new DeleteQueryHandler(((Activity) this.context).getApplicationContext())
				.update(Uri.withAppendedPath(AppContProvider.CONTENT_URI, Integer.toString(alarmId)), values, refreshStatus ? null : "_upd_dt");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onChanged(T result) {
		// Each change re-arms scheduleOnce.
		pending = true;
		((j0.a_2) listener).onLoadFinished((k0.f_2) context, result);
	}

	public void scheduleOnce(long snoozeMs, long interval) {
		// Runs the status-bar refresh once per arming, then ignores calls until onChanged sets
		// pending again.
		if (pending) {
			TaskUtils.refreshStatusBarOnChange(((Activity) context).getApplicationContext(), snoozeMs, interval);
			pending = false;
		}
	}

	@Override
	public String toString() {
		switch (mode) {
			case 1:
				return ((j0.a_2)listener).toString();
			default:
				return super.toString();
		}
	}
}
