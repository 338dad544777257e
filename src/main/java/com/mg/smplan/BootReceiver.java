/*
 * After boot it resets status-bar preferences, loads settings and starts AlarmsInitThread running
 * DelayedRunnable task 4.
 */
package com.mg.smplan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	public static final int DEFAULT_FLAG = 0;

	@Override
	public final void onReceive(final Context pContext, Intent pIntent) {

		if ("android.intent.action.BOOT_COMPLETED".equals(pIntent.getAction())) {
			TaskUtils.resetStatusBarPrefs(pContext);

			PrefsHelper prefsHelper = new PrefsHelper(pContext);
			prefsHelper.loadSettings();

			// goAsync keeps the broadcast alive after onReceive returns until the pending result
			// is finished; the result is handed to the thread's runnable.
			PendingResult result = this.goAsync();
			Thread t = new Thread(
					new DelayedRunnable(4,
							pContext, result),
					"AlarmsInitThread");
			t.start();
		}
	}
}
