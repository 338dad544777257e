/*
 * Runs alarm initialisation on a background thread when started with the init action, showing a
 * foreground notification on Android O and later; any other start stops the service at once.
 */
package com.mg.smplan;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

public class InitTasksService extends Service {
	public static final int NONE = 0;

	public boolean useForeground;
	public boolean finishing = false;

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		useForeground = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
		if (useForeground)
			startForeground(100000002, new ForegroundNotificationBuilder(this).build());

		if (intent != null && TextUtils.equals(intent.getAction(), "com.mg.smplan.str_init")) {
			new Thread(new AlarmsInitRunnable(this), "AlarmsInitThread").start();
		} else {
			finishing = true;
			try {
				if (useForeground) stopForeground(true);
			} finally {
				stopSelf();
			}
		}

		// The system does not recreate the service after killing it, so no null-intent restart
		// occurs.
		return START_NOT_STICKY;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onDestroy() {
		// Skips stopForeground when onStartCommand already removed the notification while stopping
		// itself.
		if (!finishing && useForeground) stopForeground(true);

		super.onDestroy();
	}

}
