/*
 * Receives the broadcasts sent by notification and status-bar buttons and acts on each by its
 * action string. Actions stop the alarm tone, finish, repeat or snooze a task, or open the
 * add-task, settings or snooze screens. Task ids come from the T_ID extra and are 0 when it is
 * missing; handleButtonAction does nothing for id 0. Stopping goes straight to the running
 * AlarmToneService when the player's host is that service, and through stopService otherwise.
 */
package com.mg.smplan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.database.TodoTables;
import app.media.MediaEntry;

public class ButtonListener extends BroadcastReceiver {

	/**
	 * Id used when the T_ID extra is missing.
	 */
	public static final int DEFAULT_ID = 0;

	/**
	 * Handles done (what 8) and repeat (any other value) for task tid. It mutes the alarm and
	 * cancels its notification first, then applies the action, then refreshes alarms silently.
	 * Stored rows are addressed by the absolute id.
	 */
	public static void handleButtonAction(int tid, Context context, int what) {
		if (tid != DEFAULT_ID) {
			TaskUtils.muteAlarm(context, tid, true, true);

			int NotificationId = TaskNotification.computeNotifId(tid, 0L);
			NotificationManager notificationManager = SmPlanApp.instance.getNotificationManager();
			notificationManager.cancel(NotificationId);

			MediaEntry foundMediaEntry =
					TaskUtils.getAlarmById(context.getApplicationContext(), Math.abs(tid));

			if (what == 8) {
				int alarmDbId = Math.abs(tid);
				AlarmReceiver.cancelAlarm(context, foundMediaEntry, true);

				// Done marks the row with status 1 through the content provider at baseUri plus
				// the id.
				ContentValues values = TodoTables.buildStatusValues(1);

				ContentQueryHandler queryHandler = new
						ContentQueryHandler(context.getContentResolver());
				queryHandler.update(Uri.withAppendedPath(AppContProvider.baseUri,
						"" + Math.abs(alarmDbId)), values, null);

				TaskUtils.showToast(context,
						2131886625,
						null,
						2131230916,
						Toast.LENGTH_SHORT);
			} else {
				Context appContext = context.getApplicationContext();
				MediaEntry entry = TaskUtils.getAlarmById(appContext, Math.abs(tid));

				if (entry != null) {
					AlarmReceiver.cancelAlarm(appContext, entry, true);
					// Repeat moves the alarm to the next time computed from its current time and
					// repeat rule and saves it. The entry is updated before setAlarm so the new
					// alarm uses that time.
					long newTimeExpiry = TaskUtils.computeNextAlarm(entry.alarmTime, entry.repeat);
					TaskUtils.updateAlarmTime(entry.id, newTimeExpiry, appContext);
					entry.alarmTime = newTimeExpiry;
					AlarmReceiver.setAlarm(appContext, entry);
				}

				// A toast failure is swallowed so the refresh below still runs.
				try {
					TaskUtils.showToast(context,
							2131886397,
							null,
							2131230967,
							Toast.LENGTH_SHORT);
				} catch (Exception ignored) {
					// ignored.
				}
			}
			TaskUtils.refreshAlarmsSilently(context, false);
		}
	}

	@Override
	public final void onReceive(final Context context, Intent intent) {
		if (TextUtils.equals("com.mg.smplan.foreground_stop", intent.getAction())) {
			// The refresh runs on a new thread so the work stays off the receiver's main thread.
			Thread thread = new Thread(
					() -> TaskUtils.refreshAlarms(context, true, false, false), "StatusBarUpdateThread");
			thread.start();
		} else if (TextUtils.equals("com.mg.smplan.close_notif", intent.getAction())) {
			Bundle bundle = intent.getExtras();
			int stopId;
			if (bundle != null && bundle.containsKey("com.mg.smplan.T_ID")) {
				stopId = bundle.getInt("com.mg.smplan.T_ID");
			} else {
				stopId = DEFAULT_ID;
			}
			if (TaskUtils.shouldPlayTone(stopId, false)) {
				AlarmPlayer alarmController =
						AlarmPlayer.getInstance(new CursorContextListener(context, 1));
				// -2147483647 marks the plan step id as unset, so AlarmToneService's stop path
				// won't take its played-tone branch.
				alarmController.getPrefs().setPlanStepId(-2147483647);
				ToneHost host = alarmController.host;

				// If the tone runs in the service, its stopAlarm is called directly. Otherwise
				// stopService is sent a stop intent, and when it reports that no service was
				// running, stopToneService handles the stop.
				if (host.getContext() instanceof AlarmToneService) {
					((AlarmToneService) host.getContext()).stopAlarm(stopId, true);
				} else {
					Intent stopIntent = TaskUtils.buildToneIntent(context, intent, stopId);
					stopIntent.setAction("com.mg.smplan.act_stp");
					boolean stopped = context.stopService(stopIntent);
					if (!stopped) {
						TaskUtils.stopToneService(context, intent, stopId,
								false, true);
					}
				}
			}
		} else if (TextUtils.equals("com.mg.smplan.add_task_button_clicked", intent.getAction())) {
			context.startActivity(TaskUtils.newTaskIntent(context));
		} else if (TextUtils.equals("com.mg.smplan.setting_button_clicked", intent.getAction())) {
			Intent settingsIntent = new Intent(context, OptimizedSettingsActivity.class);
			settingsIntent.putExtra("com.mg.smplan.CL_FROM_STATUS", true);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			context.startActivity(settingsIntent);
		} else if (TextUtils.equals("com.mg.smplan.done_task_button_clicked", intent.getAction())) {
			Bundle bundle = intent.getExtras();
			int t_id =
					(bundle != null && bundle.containsKey("com.mg.smplan.T_ID")) ?
							bundle.getInt("com.mg.smplan.T_ID") :
							DEFAULT_ID;

			handleButtonAction(t_id, context, 8);
		} else if (TextUtils.equals("com.mg.smplan.repeat_task_button_clicked", intent.getAction())) {
			Bundle bundle = intent.getExtras();
			int t_id =
					(bundle != null && bundle.containsKey("com.mg.smplan.T_ID")) ?
							bundle.getInt("com.mg.smplan.T_ID") :
							DEFAULT_ID;

			handleButtonAction(t_id, context, 6);
		} else if (TextUtils.equals("com.mg.smplan.stop_snooze_button_clicked", intent.getAction())) {
			Bundle bundle = intent.getExtras();
			int t_id =
					(bundle != null && bundle.containsKey("com.mg.smplan.T_ID")) ?
							bundle.getInt("com.mg.smplan.T_ID") :
							DEFAULT_ID;
			TaskUtils.muteAlarm(context, t_id, true, true);
			int NotificationId = TaskNotification.computeNotifId(t_id, 0L);
			NotificationManager notificationManager = SmPlanApp.instance.getNotificationManager();
			notificationManager.cancel(NotificationId);
			TaskUtils.dismissAlarm(context, Math.abs(t_id));
		} else if (TextUtils.equals("com.mg.smplan.add_snooze_button_clicked", intent.getAction())) {
			Intent snoozeIntent = new Intent(context, SetSnoozeActivity.class);
			// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK opens
			// the snooze screen in a fresh task.
			snoozeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Bundle bundle = intent.getExtras();
			int t_id =
					(bundle != null && bundle.containsKey("com.mg.smplan.T_ID")) ?
							bundle.getInt("com.mg.smplan.T_ID") :
							DEFAULT_ID;

			snoozeIntent.putExtra("com.mg.smplan.t_id", t_id);

			context.startActivity(snoozeIntent);
		}
	}
}
