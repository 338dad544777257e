/*
 * Foreground service that plays, vibrates or stops a task's alarm tone, chosen by the action of
 * each start intent. onStartCommand reads the task id and, on Android O and later, keeps one
 * foreground notification alive. It then either loads the alarm through AlarmToneCallback or stops
 * it. playAlarm and stopAlarm do the work on the shared AlarmPlayer. Most state lives in
 * AlarmPlayer's static fields (alarmId, lastId, paused, loopMode), which onStartCommand, stopAlarm
 * and onDestroy read and write in turn. The service serves as the player's ToneHost, so other
 * components can reach it through the player's host.
 */
package com.mg.smplan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import java.io.IOException;

import app.media.MediaEntry;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class AlarmToneService extends Service
		implements ToneHost {
	/**
	 * Bundle.getInt returns this value for a missing key, so it marks an id as absent.
	 */
	public static final int             DEFAULT_ID      = 0;
	/**
	 * Overwritten on every onStartCommand; null when the service was started without an intent.
	 */
	public               Intent          lastIntent      = null;
	/**
	 * Assigned from AlarmPlayer.getInstance on each start command and used by every playing and
	 * stopping path.
	 */
	public               AlarmPlayer controller;

	/**
	 * Reads the task id from the namespaced key and falls back to the plain "id" key when that
	 * yields 0 or throws; a null bundle gives 0. For example, a bundle holding only id=7 returns
	 * 7, because the first getInt finds no key and returns 0.
	 */
	public static int getIdFromBundle(Bundle pBundle) {
		int result = 0;

		if (pBundle != null) {
			try {
				result = pBundle.getInt("com.mg.smplan.ID");
				if (result == DEFAULT_ID) {
					result = pBundle.getInt("id");
				}
			} catch (Exception pE) {
				try {
					result = pBundle.getInt("id");
				} catch (Exception pExc) {
					// Ignore nested exception.
				}
			}
		}

		return result;
	}

	/**
	 * The service is start-only, so binding returns null.
	 */
	@Override
	public final IBinder onBind(Intent pIntent) {
		return null;
	}

	/**
	 * Puts the service in the foreground with the close-button notification for pPendingId; if
	 * that notification can't be built, or startForeground throws, the service stops itself
	 * instead.
	 */
	public final void startNotification(int pId, int pPendingId) {
		try {
			Notification lNotification = buildNotification(pPendingId);

			if (lNotification == null) {
				stopSelf();
				return;
			}

			// Id 0 cannot be used for a foreground notification, so 99999 stands in for the
			// default id, and so for every start id: a small number, the id of a task's reminder too, and
			// stopForeground would remove that reminder with it.
			if (pId < 99999) {
				pId = 99999;
			}

			// From Android Q the foreground type must be given; media playback matches the tone
			// this service plays.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				startForeground(pId, lNotification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			} else {
				startForeground(pId, lNotification);
			}
		} catch (Exception pE) {
			stopSelf();
		}
	}

	/**
	 * Builds an ongoing, silent notification whose action and body tap both send close_notif to
	 * ButtonListener, with pPendingIntentId as T_ID. The fixed request code with
	 * FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and replace its extra with the
	 * latest id.
	 */
	public final Notification buildNotification(int pPendingIntentId) {
		String title = getString(2131886360);
		String closeTxt = getString(2131886278);
		String text = getString(2131886361);

		Intent closeIntent = new Intent(this, ButtonListener.class);
		closeIntent.putExtra("com.mg.smplan.T_ID", pPendingIntentId);
		closeIntent.setAction("com.mg.smplan.close_notif");

		PendingIntent closePendingIntent =
				PendingIntent.getBroadcast(this,
						550550,
						closeIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// NotificationChannel exists only from Android O, and onStartCommand reaches this code
		// only under that check; the channel is low importance, badge-free and silenced.
		String mChannelName = getString(2131886246);
		NotificationManager lNtfMngr =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel lNtfMngrChnl = new NotificationChannel("SMPLAN_FOREGROUND_ALARM_CHNL", mChannelName, NotificationManager.IMPORTANCE_LOW);
		lNtfMngrChnl.setShowBadge(false);
		NotificationUtils.silenceChannel(lNtfMngrChnl);
		lNtfMngr.createNotificationChannel(lNtfMngrChnl);

		Notification.Builder lBuilder =
				NotificationUtils.createBuilder(this, NotificationUtils.getAlarmChannel(lNtfMngr).getId());

		lBuilder.setSound(null, null);
		lBuilder.setPriority(Notification.PRIORITY_LOW);

		lBuilder.setCategory(Notification.CATEGORY_SERVICE);
		lBuilder.setSmallIcon(2131230979)
				.setShowWhen(true)
				.setContentText(text)
				.setSubText(title);

		Icon lCancelIcon = Icon.createWithResource(this, 2131230988);
		lBuilder.addAction(new Notification.Action.Builder(lCancelIcon, closeTxt, closePendingIntent).build());
		lBuilder.setContentIntent(closePendingIntent);
		// The compact view shows action 0, the close button, which is the only action added.
		lBuilder.setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0));
		lBuilder.setOngoing(true);
		lBuilder.setOnlyAlertOnce(true);

		return lBuilder.build();
	}

	/**
	 * Exposes the service itself as the player's context; ButtonListener tests for this instance
	 * to stop the tone directly.
	 */
	@Override
	public final Context getContext() {
		return this;
	}

	@Override
	public final int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		// A missing intent or missing extras yield id 0.
		int pendingIntentExtra =
				getIdFromBundle((pIntent == null) ? null : pIntent.getExtras());

		// On O and later a service started for the foreground must call startForeground soon, so
		// this runs before any alarm loading. lastId 0 means no foreground notification exists
		// yet, so the first start id is stored. Later starts refresh that same notification with
		// the active alarm's id rather than post a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (AlarmPlayer.lastId == 0) {
				startNotification(pStartId, pendingIntentExtra);

				AlarmPlayer.lastId = pStartId;
			} else {
				startNotification(AlarmPlayer.lastId, AlarmPlayer.alarmId);
			}
		}

		AlarmPlayer.paused = false;
		controller = AlarmPlayer.getInstance(this);
		// A missing intent or action is handled as a stop.
		String action = (pIntent == null || pIntent.getAction() == null) ?
				"com.mg.smplan.act_stp" :
				pIntent.getAction();
		boolean playAction = TextUtils.equals(action, "com.mg.smplan.act_ply");
		lastIntent = pIntent;

		if (playAction) {
			// The sign of the id is passed on separately, and the alarm row is looked up by
			// absolute value; -12 loads alarm 12 with the negative flag set.
			boolean lNegIdNotificatn = (pendingIntentExtra < 0);
			// If the id is 0 or another alarm is already active, the current settings are kept and
			// the callback's last flag is false. Otherwise this id becomes the active alarm,
			// settings are reloaded first so loopMode and vibrateOnAlarm reflect them, and the
			// last flag is true.
			if (pendingIntentExtra == 0 || (AlarmPlayer.alarmId != 0)) {
				boolean oneAlarmCaseNotification = (AlarmPlayer.loopMode == 1);
				boolean vibrationOK = AlarmPlayer.vibrateOnAlarm;

				TaskUtils.loadAlarmById(getApplication(),
						Math.abs(pendingIntentExtra),
						new AlarmToneCallback(this,
								pendingIntentExtra,
								false,
								lNegIdNotificatn,
								oneAlarmCaseNotification,
								vibrationOK,
								false));
			} else {
				AlarmPlayer.alarmId = pendingIntentExtra;
				controller.loadSettings(false);
				boolean oneAlarmCaseNotification = (AlarmPlayer.loopMode == 1);
				boolean vibrationOK = AlarmPlayer.vibrateOnAlarm;

				TaskUtils.loadAlarmById(getApplication(),
						Math.abs(pendingIntentExtra),
						new AlarmToneCallback(this,
								pendingIntentExtra,
								false,
								lNegIdNotificatn,
								oneAlarmCaseNotification,
								vibrationOK,
								true));
			}

		} else {
			boolean lNegIdNotificatn = (pendingIntentExtra < 0);
			boolean stopAction = TextUtils.equals(action, "com.mg.smplan.act_stp");
			boolean stopAndSnoozeAction =
					TextUtils.equals(action, "com.mg.smplan.act_stp_with_snooze");

			if (stopAction || stopAndSnoozeAction) {
				// Stop-with-snooze may carry the active alarm's id with the other sign; adopting
				// the active signed id lets stopAlarm's equality test match. For example, alarmId
				// -5 and extra 5 turn the extra into -5.
				if (stopAndSnoozeAction &&
				    Math.abs(AlarmPlayer.alarmId) == Math.abs(pendingIntentExtra)) {
					if (AlarmPlayer.alarmId != pendingIntentExtra) {
						pendingIntentExtra = AlarmPlayer.alarmId;
					}
				}

				controller.loadSettings(true);

				// Unless isOreo is set or loop mode is 1, the last played tone is compared with
				// the stored plan step id, where -2147483647 marks that id as unset.
				if (AlarmPlayer.isOreo || AlarmPlayer.loopMode == 1) {
					stopAlarm(pendingIntentExtra, true);
				} else {
					int lPlayedToneId = TaskUtils.parseIntOr(-1,
							((SharedPreferences) controller.getPrefs().prefs).getString("played_tone", "-1"));
					int lPlayedFor =
							((SharedPreferences) controller.getPrefs().prefs).getInt("pln_stp_id", -2147483647);

					// Only a set step id equal to the played tone's absolute id routes the stop
					// through AlarmToneCallback; otherwise the notification keyed by the absolute
					// id is cancelled and the tone stopped.
					if ((lPlayedFor != -2147483647) && (Math.abs(lPlayedToneId) == lPlayedFor)) {
						TaskUtils.loadAlarmById(getApplication(),
								Math.abs(pendingIntentExtra),
								new AlarmToneCallback(this,
										pendingIntentExtra,
										true,
										lNegIdNotificatn,
										false,
										false,
										false));
					} else {
						NotificationManager notificationManager =
								SmPlanApp.instance.getNotificationManager();
						notificationManager.cancel(Math.abs(pendingIntentExtra));
						stopAlarm(pendingIntentExtra, true);
					}
				}
			}
		}

		// Not sticky: after the process is killed the system does not recreate the service unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public final void onDestroy() {
		try {
			// stopAlarm sets paused, so the player is stopped here only when the service is
			// destroyed without going through stopAlarm; super.onDestroy still runs if stopping
			// throws.
			if (!AlarmPlayer.paused && AlarmPlayer.alarmId != 0) {
				controller.stopAlarm(AlarmPlayer.alarmId);
			}

			// Before Oreo the service may have been started under a wakeful receiver's wake lock;
			// it is released here through the id stored in the last intent.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				if (lastIntent != null) {
					WakefulBroadcastReceiver.completeWakefulIntent(lastIntent);
				}
			}
		} finally {
			super.onDestroy();
		}
	}

	/**
	 * Plays the alarm in pPutValues for pTaskId, and a null entry just stops. In loop mode 1 the
	 * tone is played here, with vibration used instead when there is no tone or the preferences
	 * call for it. Other modes hand the task to scheduleAlarm.
	 */
	public final void playAlarm(int pTaskId, MediaEntry pPutValues) {
		if (pPutValues != null) {
			controller.getPrefs().savePlayedTone(pTaskId);

			if (AlarmPlayer.loopMode == 1) {
				long lExpiry = pPutValues.alarmTime;
				String lUrl = pPutValues.tone;

				Uri lRingTone = null;
				if (lUrl != null && !lUrl.isEmpty()) {
					try {
						lRingTone = lUrl.isEmpty() ? null : Uri.parse(lUrl);
					} catch (NullPointerException npExc) {
						// Ignore.
					} catch (Exception excGen) {
						// Ignore.
					}
				}

				SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
				boolean alarmPlayDisabled =
						defaultPrefs.getBoolean(getString(2131886516), false);
				boolean disablingDndIsActivated = defaultPrefs.getBoolean(getString(2131886464), false);
				// Vibration alone is used when the first boolean preference is off and the second
				// on, or when no tone URI could be parsed.
				boolean DNDalarmPlay = (!alarmPlayDisabled && disablingDndIsActivated);

				if (lRingTone == null || DNDalarmPlay) {
					controller.vibrate(AlarmPlayer.loopMode, AlarmPlayer.vibrateOnAlarm, false);
				} else {
					AlarmPlayer lController = controller;
					ToneHost lHost = lController.host;

					// A true result from insertAlarmRecord stops the alarm instead of playing it.
					if (lController.insertAlarmRecord(pTaskId, lExpiry)) {
						AlarmToneService.this.stopAlarm(pTaskId, true);
						return;
					}

					// A reused player is stopped, after giving up audio focus, and reset to the
					// idle state, the only state in which setDataSource is allowed.
					MediaPlayer lPlayer = lController.mediaPlayer;
					if (lPlayer != null) {
						try {
							if (lPlayer.isPlaying()) {
								lController.abandonFocus();
								lController.mediaPlayer.stop();
							}
						} catch (Exception ignored) {
							// Ignore.
						}
						try {
							lController.mediaPlayer.reset();
						} catch (Exception ignored) {
							// Ignore.
						}
					}

					if (lController.mediaPlayer == null) {
						lController.mediaPlayer = new MediaPlayer();
					}

					MediaPlayer lNewPlayer = lController.mediaPlayer;
					if (lNewPlayer != null) {
						boolean lSourceSet = true;

						// Up to three sources are tried in order. First the task's tone, then the
						// stored last ringtone, or the default ringtone if none is stored. Last
						// comes the default ringtone, used only when the second try used the
						// stored one. Only IllegalArgumentException and IllegalStateException move
						// on to the next try; I/O, security or null errors at any stage clear
						// lSourceSet.
						try {
							try {
								lNewPlayer.setDataSource(lHost.getContext(), lRingTone, null);
							} catch (IllegalArgumentException | IllegalStateException firstExc) {
								// Fall back to the default tone.
								try {
									String lDefaultTone = TaskUtils.lastRingtone;
									Uri lFallback = lDefaultTone == null ?
											TaskUtils.getDefaultRingtone() :
											Uri.parse(lDefaultTone);
									lNewPlayer.setDataSource(lHost.getContext(), lFallback, null);
								} catch (IllegalArgumentException | IllegalStateException secondExc) {
									try {
										if (TaskUtils.lastRingtone != null) {
											lNewPlayer.setDataSource(lHost.getContext(),
													TaskUtils.getDefaultRingtone(), null);
										}
									} catch (IllegalArgumentException | IllegalStateException thirdExc) {
										lSourceSet = false;
									}
								}
							}
						} catch (IOException | SecurityException | NullPointerException sourceExc) {
							lSourceSet = false;
						}

						// The controller listens for prepare, completion, seek and error. A
						// partial wake lock keeps the CPU running while the tone plays, and
						// prepare runs synchronously.
						if (lSourceSet) {
							try {
								lController.mediaPlayer.setLooping(AlarmPlayer.looping);
								lController.mediaPlayer.setOnPreparedListener(lController);
								lController.mediaPlayer.setOnCompletionListener(lController);
								lController.mediaPlayer.setOnSeekCompleteListener(lController);
								lController.mediaPlayer.setOnErrorListener(lController);
								lController.mediaPlayer.setWakeMode(lHost.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
								lController.mediaPlayer.setAudioAttributes(lController.buildAudioAttributes(false));
								lController.mediaPlayer.prepare();
								return;
							} catch (IllegalStateException | IOException prepareExc) {
								// If setup or preparation throws, or no source could be set, the
								// controller's own play path is tried with the same tone.
								lController.play(pTaskId, lUrl, false, lRingTone);
								return;
							}
						}
					}

					lController.play(pTaskId, lUrl, false, lRingTone);
				}
			} else {
				controller.scheduleAlarm(pTaskId, false);
			}
		} else {
			stopAlarm(pTaskId, true);
		}
	}

	/**
	 * Marks playback paused, which keeps onDestroy from stopping the player a second time. When
	 * pDontStartRing is set and the id is the active alarm, the player stops and the service
	 * leaves the foreground; stopSelf runs even if stopping throws. With isOreo set and another
	 * alarm active, the service keeps running: alarmId 4 and a stop for 7 change only the paused
	 * flag. In every other case it leaves the foreground and stops.
	 */
	public final void stopAlarm(int pPutValues, boolean pDontStartRing) {
		AlarmPlayer.paused = true;
		if (pDontStartRing && pPutValues == AlarmPlayer.alarmId) {
			try {
				controller.stopAlarm(pPutValues);

				if (AlarmPlayer.isOreo) {
					this.stopForeground(true);
				}
			} finally {
				stopSelf();
			}
		} else if (AlarmPlayer.isOreo && (AlarmPlayer.alarmId != 0)) {
			// Another alarm is still active.
		} else {
			if (AlarmPlayer.isOreo) {
				this.stopForeground(true);
			}

			stopSelf();
		}
	}
}
