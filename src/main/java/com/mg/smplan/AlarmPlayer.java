/*
 * Plays a task's alarm tone through a Ringtone, or through MediaPlayer callbacks, together with
 * vibration, audio focus, a timeout and an optional alarm-volume override. play, scheduleAlarm and
 * the callbacks read static fields that loadSettings fills, so settings take effect only after
 * loadSettings has run. play loads and starts the tone, then calls scheduleAlarm, which arms the
 * timeout (a Timer from Oreo, AlarmMuteReceiver before) and starts vibration. With Do Not Disturb
 * access, scheduleAlarm first applies the saved alarm volume 250 ms later. stopAlarm undoes the
 * focus, timer, volume, player, ringtone and vibration, then drops the singleton that getInstance
 * hands out.
 */
package com.mg.smplan;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Timer;

/**
 * The class is its own MediaPlayer listener, so a player that registers it routes prepare, seek,
 * completion and error events back into the shared state below.
 */
public final class AlarmPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener{
    public final ToneHost host;
    /**
     * Each MediaPlayer callback sets this to the player it reports on, and releasePlayer sets it
     * back to null; play itself sounds through ringtone instead.
     */
    public MediaPlayer mediaPlayer;
    public static int lastId;
    /**
     * Id of the alarm allowed to sound: play refuses any other id, and stopAlarm compares against
     * it before resetting it to 0.
     */
    public static int alarmId;
    /**
     * Set by scheduleAlarm when a tone starts and reset to 0 by stopAlarm.
     */
    public long lastStartMillis = 0;
    public static boolean vibrateOnAlarm;
    /**
     * Timeout timer used from Oreo on; scheduleAlarm replaces it and stopAlarm cancels it.
     */
    public Timer timer = null;
    public Vibrator vibrator = null;
    /**
     * Built by loadSettings only with DnD access; its context field holds the AudioManager and its
     * prefs field the app PrefsHelper, which applyVolume and restoreRingerState unpack by casting.
     */
    public PrefsHelper audioPrefs = null;

    public PrefsHelper prefs = null;
    public static Ringtone ringtone;
    public static boolean isOreo;
    public AudioManager audioManager = null;
    /**
     * Loop preference read by loadSettings; when it is false, a finished MediaPlayer tone may mute
     * the alarm in onCompletion.
     */
    public static boolean looping = true;
    /**
     * Copied from looping in loadSettings and set back to true by onSeekComplete; onCompletion
     * mutes only while it is true.
     */
    public static boolean canReplay = true;
    public static boolean paused;
    /**
     * Delay scheduleAlarm uses for its timeout; loadSettings overwrites the 10000 ms default with
     * getTimeoutMillis.
     */
    public static long repeatIntervalMs = 10000;
    public static boolean active;
    public static boolean doNotDisturbAccess;
    public AlarmPlayer(ToneHost host) {
        this.host = host;
    }
    /**
     * True once applyVolume has changed the alarm stream volume; restoreRingerState clears it, and
     * stopAlarm and loadSettings restore only while it is set.
     */
    public boolean volumeAdjusted = false;
    /**
     * Forced to 1 from Oreo on; before Oreo it comes from preferences and may be replaced by the
     * mode saved when playback began.
     */
    public static int loopMode = 1;
    public static AlarmPlayer instance;
    public AudioFocusRequest focusRequest;
    public NoOpAudioFocusListener focusListener;
    
    /**
     * Double-checked creation keeps the host of the first call; later hosts are ignored until
     * stopAlarm clears instance.
     */
    public static AlarmPlayer getInstance(ToneHost host) {
        if (instance == null) {
            synchronized (AlarmPlayer.class) {
                if (instance == null) {
                    instance = new AlarmPlayer(host);
                }
            }
        }
        return instance;
    }

    /**
     * With alarm false, the usage follows the chosen stream: USAGE_ALARM on the alarm stream,
     * otherwise only content type music. With alarm true, USAGE_ALARM is set either way, as
     * vibrateAlarm needs.
     */
    public final AudioAttributes buildAudioAttributes(boolean alarm) {
        AudioAttributes.Builder builder = new AudioAttributes.Builder();
        int streamType = getStreamType();
        builder.setLegacyStreamType(streamType);
        if (streamType == AudioManager.STREAM_ALARM) {
            builder.setUsage(AudioAttributes.USAGE_ALARM);
        } else {
            builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        }
        if (alarm) {
            builder.setUsage(AudioAttributes.USAGE_ALARM);
        }
        return builder.build();
    }

    /**
     * Does nothing until loadSettings has built audioPrefs.
     */
    public final void applyVolume() {
        if (audioPrefs != null) {
            if (doNotDisturbAccess) {
                PrefsHelper helper = audioPrefs;
                AudioManager mgr = (AudioManager) helper.context;
                int oldVolume = mgr.getStreamVolume(AudioManager.STREAM_ALARM);
                PrefsHelper holder = (PrefsHelper) helper.prefs;
                String volumeKey = ((Context) holder.context).getString(R.string.p8);
                SharedPreferences sp = (SharedPreferences) holder.prefs;
                int rawVolume = sp.getInt(volumeKey, 0);
                // The saved percentage, or 80 when it is unset or 0, scales the stream maximum:
                // with a maximum of 7 and 50 saved, 7 x 0.5 = 3.5 rounds to 4.
                float ratio = (rawVolume == 0 ? 80 : rawVolume) / 100.0F;
                final int newLevel = Math.round(mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM) * ratio);
                mgr.setStreamVolume(AudioManager.STREAM_ALARM, newLevel, 0);
                // The volume in force before the change is kept under prf_o_lvl so
                // restoreRingerState can put it back.
                sp.edit().putInt("prf_o_lvl", oldVolume).apply();

                // Saved percentage rounded to the nearest ten, as a 0..1 gain
                int percent = savedVolumePercent;
                float finalGain;
                if (percent > 0) {
                    // Example: 46 gives 4.6 - 4 = 0.6, above 0.5, so 5 and a gain of 0.5; 45 gives
                    // exactly 0.5, which is not above, so 0.4.
                    int tens = percent / 10;
                    finalGain = (percent / 10.0F - tens > 0.5F ? tens + 1 : tens) / 10.0F;
                } else {
                    finalGain = 0.8F;
                }

                if (ringtone != null) {
                    // Ringtone.setVolume exists only from Android P, so on older versions the
                    // ringtone keeps its own gain.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        ringtone.setVolume(finalGain);
                    }
                } else if (mediaPlayer != null) {
                    mediaPlayer.setVolume(finalGain, finalGain);
                }
                volumeAdjusted = true;
            }
            int mode = loopMode;
            // In loop mode 1 without the looping preference, a playing MediaPlayer is rewound and
            // onSeekComplete restarts it; an IllegalStateException from a player in the wrong
            // state is ignored.
            if (mode == 1 && mode == 1 && !looping) {
                if (mediaPlayer != null) {
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo(0);
                        }
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        }
    }

    public final AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) host.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public final PrefsHelper getPrefs() {
        if (prefs == null) {
            prefs = new PrefsHelper(host.getContext());
        }
        return prefs;
    }

    /**
     * played marks a reload during playback: before Oreo it keeps the loop mode recorded when
     * playback began, and with DnD access it restores a volume that applyVolume changed.
     */
    public final void loadSettings(boolean played) {
        isOreo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        prefs = getPrefs();
        repeatIntervalMs = prefs.getTimeoutMillis();
        vibrateOnAlarm = ((SharedPreferences) prefs.prefs).getBoolean(((Context) prefs.context).getString(R.string.p18), false);
        PrefsHelper prefs = this.prefs;
        Context context = (Context) prefs.context;
        String keyDnd = context.getString(R.string.p16);
        SharedPreferences sp = (SharedPreferences) prefs.prefs;
        boolean dndEnabled = sp.getBoolean(keyDnd, false);
        // Without notification policy access the DnD preference is switched off and saved as
        // false, so doNotDisturbAccess is true only while access was granted at load time.
        if (dndEnabled) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null || !nm.isNotificationPolicyAccessGranted()) {
                sp.edit().putBoolean(keyDnd, false).apply();
                dndEnabled = false;
            }
        }
        doNotDisturbAccess = dndEnabled;
        PrefsHelper prefs2 = this.prefs;
        int mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prefs2.getClass();
            mode = 1;
        } else {
            Context ctx2 = (Context) prefs2.context;
            String c5 = ((SharedPreferences) prefs2.prefs).getString(ctx2.getString(R.string.p19), "1");
            mode = TaskUtils.parseIntOr(1, c5);
        }
        loopMode = mode;
        looping = ((SharedPreferences) this.prefs.prefs).getBoolean(((Context) this.prefs.context).getString(R.string.pk_p15), false);
        // mod_when_ply reads -1 when absent, so the check savedMode > 0 keeps the freshly read
        // mode in that case.
        if (!isOreo && played) {
            PrefsHelper prefsHolder = this.prefs;
            int savedMode = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                prefsHolder.getClass();
            } else {
                savedMode = ((SharedPreferences) prefsHolder.prefs).getInt("mod_when_ply", -1);
            }
            if (savedMode > 0) {
                loopMode = savedMode;
            }
        }

        ((SharedPreferences) this.prefs.prefs).edit().putInt("mod_when_ply", loopMode).apply();
        if (doNotDisturbAccess) {
            PrefsHelper prefs3 = this.prefs;
            // Same preference applyVolume scales the stream by, kept here for the player gain it
            // computes.
            savedVolumePercent = ((SharedPreferences) prefs3.prefs).getInt(((Context) prefs3.context).getString(R.string.p8), 0);
            if (audioPrefs == null) {
                audioPrefs = new PrefsHelper(getAudioManager(), this.prefs);
            }
            // Without looping, canReplay starts false, so onCompletion does not mute until a seek
            // has completed.
            canReplay = looping;
            if (played && volumeAdjusted) {
                restoreRingerState();
            }
        }
    }

    /**
     * streamId is compared with alarmId before alarmId is zeroed, so only a stop for the current
     * alarm restores the volume.
     */
    public final void stopAlarm(final int streamId) {
        abandonFocus();
        prefs = getPrefs();
        // Both records get the same sentinel, so no task stays marked as played or as the current
        // step.
        prefs.savePlayedTone(-2147483647);
        prefs.setPlanStepId(-2147483647);
        if (timer != null) {
            timer.cancel();
        }
        // Passes time 0 and the flag true, unlike the timeout arming in scheduleAlarm and
        // onNotified, which passes a future time and false.
        AlarmMuteReceiver.scheduleMute(alarmId, 0, host.getContext(), true);
        if (streamId == alarmId && volumeAdjusted) {
            restoreRingerState();
        }
        lastStartMillis = 0;
        alarmId = 0;
        lastId = 0;
        releasePlayer();
        // The ringtone and vibrator steps each swallow their own exceptions, so one failure does
        // not skip the rest of the teardown.
        try {

            if (ringtone != null) {
                if (ringtone.isPlaying()) {
                    ringtone.stop();
                }
            }
        } catch (Exception e) {
        }
        ringtone = null;
        vibrator = getVibrator();
        try {
            if (vibrator != null) {
                if (vibrator.hasVibrator()) {
                    vibrator.cancel();
                }
                vibrator = null;
            }
        } catch (Exception e) {
        }
        // Clearing instance lets the next getInstance build a fresh player with a new host; static
        // settings such as loopMode and looping stay until loadSettings runs again.
        prefs = null;
        instance = null;
    }

    public static int savedVolumePercent;

    /**
     * Puts back the ringer mode and alarm volume stored under prf_o_mode and prf_o_lvl, and marks
     * each applied key with -1.
     */
    public final void restoreRingerState() {
        if (audioPrefs != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioManager mgr = (AudioManager) audioPrefs.context;
                PrefsHelper holder = (PrefsHelper) audioPrefs.prefs;
                SharedPreferences sp = (SharedPreferences) holder.prefs;
                int savedVolume = sp.getInt("prf_o_lvl", -1);
                int savedMode = sp.getInt("prf_o_mode", -1);
                // On Oreo and later, 0 and the cleared marker -1 are skipped, as is a value equal
                // to the current one.
                if (savedMode > 0 && savedMode != mgr.getRingerMode()) {
                    mgr.setRingerMode(savedMode);
                    // A key is reset only when its value was applied, so a saved value equal to
                    // the current one stays stored.
                    sp.edit().putInt("prf_o_mode", -1).apply();
                }
                if (savedVolume > 0 && savedVolume != mgr.getStreamVolume(AudioManager.STREAM_ALARM)) {
                    mgr.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
                    sp.edit().putInt("prf_o_lvl", -1).apply();
                }
            } else {
                // Before Oreo, any stored value other than -1 is applied, 0 included.
                PrefsHelper holder = (PrefsHelper)audioPrefs.prefs;
                SharedPreferences sp = (SharedPreferences) holder.prefs;
                int previousMode = sp.getInt("prf_o_mode", -1);
                int previousVolume = sp.getInt("prf_o_lvl", -1);
                if (previousMode != -1) {
                    AudioManager mgr = (AudioManager) audioPrefs.context;
                    mgr.setRingerMode(previousMode);
                    sp.edit().putInt("prf_o_mode", -1).apply();
                }
                if (previousVolume != -1) {
                    AudioManager mgr = (AudioManager) audioPrefs.context;
                    mgr.setStreamVolume(AudioManager.STREAM_ALARM, previousVolume, 0);
                    sp.edit().putInt("prf_o_lvl", -1).apply();
                }
            }
        }
        // Cleared in every case, even when audioPrefs is null and nothing was restored.
        volumeAdjusted = false;
    }

    /**
     * Synchronized, so two callers cannot run stop, release and null at the same time; exceptions
     * from a player in a bad state are swallowed, and finally always nulls the field.
     */
    public final synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();

            } catch (@SuppressWarnings("UnusedCatchParameter") Exception e) {
            } finally {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Legacy pattern, also the fallback when a VibrationEffect is rejected: delays alternate off
     * and on, starting with 0 ms off. Mode 1 repeats from index 1 and passes alarm attributes,
     * other modes repeat from index 3, and both go on until cancel.
     */
    public final void vibrateAlarm(int mode) {
        vibrator = getVibrator();
        long[] v = {0L, 1000L, 800L, 1000L, 800L, 1000L, 800L, 1000L};
        if (mode == 1) {
            vibrator.vibrate(v, 1, buildAudioAttributes(true));
        } else {
            vibrator.vibrate(v, 3);
        }
    }

    /**
     * Picks the first audible stream in the order alarm, notification, ring: from Android P a
     * stream counts when its volume is above its minimum, before P when it is above 0. With DnD
     * access the alarm stream is always used, because applyVolume sets that stream.
     */
    public final int getStreamType() {
        if (doNotDisturbAccess) {
            return AudioManager.STREAM_ALARM;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            AudioManager mgr = getAudioManager();
            int lvl = mgr.getStreamMinVolume(AudioManager.STREAM_ALARM);
            boolean b5 = mgr.getStreamVolume(AudioManager.STREAM_ALARM) > lvl;
            if (b5) {
                return AudioManager.STREAM_ALARM;
            }
            lvl = mgr.getStreamMinVolume(AudioManager.STREAM_NOTIFICATION);
            if (mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > lvl) {
                return AudioManager.STREAM_NOTIFICATION;
            }
            lvl = mgr.getStreamMinVolume(AudioManager.STREAM_RING);
            if (mgr.getStreamVolume(AudioManager.STREAM_RING) > lvl) return AudioManager.STREAM_RING;
        } else {
            AudioManager mgr = getAudioManager();
            if (mgr.getStreamVolume(AudioManager.STREAM_ALARM) > 0) {
                return AudioManager.STREAM_ALARM;
            }
            if (mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION) > 0) {
                return AudioManager.STREAM_NOTIFICATION;
            }
            if (mgr.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                return AudioManager.STREAM_RING;
            }
        }
        // No audible stream found: stay on the alarm stream
        return AudioManager.STREAM_ALARM;
    }

    public final Vibrator getVibrator() {
        if (vibrator == null) vibrator = (Vibrator) host.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator;
    }

    /**
     * Returns true only when a row was inserted, storing the absolute id as setPlanStepId does.
     */
    public final boolean insertAlarmRecord(int id, long alarmTime) {
        final Context context = host.getContext();
        // The record is only stored when the alarm notification channels cannot be used
        try {
            // Trace: notifications on before Oreo returns false; from Oreo, false only if both
            // channels are enabled. Notifications off, or either channel off, inserts the row, and
            // a failed check returns false.
            if (TaskUtils.areNotificationsEnabled2(context)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return false;
                }
                if (TaskUtils.isChannelEnabled("SMPLAN_NOTIFICATION_CHNL")
                        && TaskUtils.isChannelEnabled("SMPLAN_FOREGROUND_ALARM_CHNL")) {
                    return false;
                }
            }
        } catch (@SuppressWarnings("UnusedCatchParameter") Exception ignored) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("_id", Math.abs(id));
        cv.put("_tm", alarmTime);
        host.getContext().getContentResolver().insert(AppContProvider.ALARMS_URI, cv);
        return true;
    }

    /**
     * alwaysVibrate forces vibration even with the vibrate preference off; play sets it when the
     * tone could not be loaded.
     */
    public final void vibrate(int mode, boolean vibrateEnabled, boolean alwaysVibrate) {
        if (!vibrateEnabled && !alwaysVibrate) {
            return;
        }
        vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                vibrator = getVibrator();
                long[] pattern = {0L, 800L, 1000L, 800L, 1000L, 800L, 800L, 1000L};
                        final int[] amplitudes = {0, 255, 0, 255, 0, 255, 0, 255};
                // Where the hardware has amplitude control, off segments get 0 and on segments
                // full strength, 255.
                VibrationEffect effect = vibrator.hasAmplitudeControl() ? NotificationUtils.createAmplitudeVibration(pattern, amplitudes) : NotificationUtils.createVibration(pattern);
                vibrator.vibrate(effect);
            } catch (@SuppressWarnings("UnusedCatchParameter") IllegalArgumentException e) {
                // An effect rejected with IllegalArgumentException falls back to the legacy
                // pattern.
                vibrateAlarm(mode);
            }
        } else {
            vibrateAlarm(mode);
        }
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // A finished tone that does not loop mutes the alarm, unless canReplay is still false from
        // loadSettings.
        mediaPlayer = mp;
        if (!looping && canReplay) {
            TaskUtils.muteAlarm(host.getContext(), alarmId, false, true);
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call
        // onCompletion.
        mediaPlayer = mp;
        abandonFocus();
        if (mediaPlayer != null) {
            releasePlayer();
            if (vibrator != null) {
                if (vibrator.hasVibrator()) {
                    vibrator.cancel();
                }
            }
        }
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        mediaPlayer = mp;
        // From Oreo the request uses the current stream attributes and is kept in focusRequest for
        // abandonFocus; before Oreo it asks for transient focus (hint 2) on the alarm stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            focusRequest = NotificationUtils.newAudioFocusBuilder()
                    .setAudioAttributes(buildAudioAttributes(false))
                    .setOnAudioFocusChangeListener(new NoOpAudioFocusListener())
                    .build();
            NotificationUtils.requestFocus(getAudioManager(), focusRequest);
        } else {
            focusListener = new NoOpAudioFocusListener();
            getAudioManager().requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, 2);
        }
        mediaPlayer.start();
        // The timeout and vibration are armed only after playback has started.
        scheduleAlarm(alarmId, vibrateOnAlarm);
    }

    /**
     * Records the step, arms the timeout, stamps lastStartMillis and then starts vibration. From
     * Oreo the timeout runs in an in-process Timer that replaces any earlier one; before Oreo
     * AlarmMuteReceiver gets the absolute time now plus the timeout.
     */
    public final void scheduleAlarm(int id, boolean vibrate) {
        final boolean oreo = isOreo;
        final long timeout = repeatIntervalMs;
        getPrefs().setPlanStepId(Math.abs(id));
        if (oreo) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            ScheduledAlarmTask task = new ScheduledAlarmTask(this, id);
            timer.schedule(task, timeout);
        } else {
            AlarmMuteReceiver.scheduleMute(id, System.currentTimeMillis() + timeout, host.getContext(), false);
            if (loopMode != 1) {
                getPrefs().setPlanStepId(Math.abs(id));
            }
        }
        lastStartMillis = System.currentTimeMillis();
        // With DnD access, volume and vibration wait 250 ms on a Handler bound to the calling
        // thread's Looper, so that thread must have one.
        if (doNotDisturbAccess) new Handler().postDelayed(() -> { applyVolume(); if (vibrate) vibrate(loopMode, vibrateOnAlarm, false); }, 250);
        else if (vibrate) vibrate(loopMode, vibrateOnAlarm, false);
    }

    /**
     * The notification plays this task's tone itself: the task is recorded as the played tone and,
     * outside loop mode 1, as the current step that AlarmToneService's stop action compares.
     */
    public final void setPlaying(int taskId, int mode) {
        getPrefs().savePlayedTone(taskId);
        if (mode != 1) {
            getPrefs().setPlanStepId(Math.abs(taskId));
        }
    }

    /**
     * After a notification that sounds by itself is posted: the tone's timeout is armed through
     * AlarmMuteReceiver, replacing any earlier one.
     */
    public final void onNotified() {
        AlarmMuteReceiver.scheduleMute(alarmId, System.currentTimeMillis() + repeatIntervalMs, host.getContext(), false);
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // Follows applyVolume's rewind: playback restarts and canReplay is set again; before Oreo,
        // with looping and vibration on, vibration restarts on each pass.
        this.mediaPlayer = mp;
        canReplay = true;
        mp.start();
        if (!isOreo && looping && vibrateOnAlarm) vibrate(loopMode,true, false);
    }

    /**
     * Only the current alarm's tone plays; any other id is muted at once. A missing or failing
     * tone is retried once with the default ringtone, and fallback true stops the recursion; if
     * that fails too, or there is no default, only vibration remains.
     */
    public final void play(final int id, final String toneUri, boolean fallback, Uri uri) {
        if (id != alarmId) {
            TaskUtils.muteAlarm(host.getContext(), id, false, true);
            return;
        }
        boolean loadFailed = false;
        try {
            ringtone = RingtoneManager.getRingtone(host.getContext(), uri);
            if (ringtone == null) {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            if (fallback) {
                loadFailed = true;
                ringtone = null;
            } else {
                Uri u = TaskUtils.getDefaultRingtone();
                if (u != null) {
                    play(id, toneUri, true, u);
                    return;
                } else {
                    loadFailed = true;
                    ringtone = null;
                }
            }
        }
        if (ringtone != null) {
            try {
                // If the attributes are rejected, the ringtone keeps its defaults.
                ringtone.setAudioAttributes(buildAudioAttributes(false));
            } catch (@SuppressWarnings("UnusedCatchParameter") IllegalArgumentException ignored) { }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(looping);
            }
            ringtone.play();
            getPrefs().savePlayedTone(id);
            // vibrate is false here because vibration starts once, below, for both success and
            // failure.
            scheduleAlarm(alarmId, false);
        }
        // alwaysVibrate is true when a tone was requested but no ringtone loaded, so a silent
        // alarm still vibrates even with the vibrate preference off.
        vibrate(loopMode, vibrateOnAlarm, toneUri != null && loadFailed);
    }

    /**
     * Releases whichever focus form onPrepared requested and nulls it, so a second call does
     * nothing.
     */
    public final void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                getAudioManager().abandonAudioFocusRequest(focusRequest);
                focusRequest = null;
            }
        } else {
            if (focusListener != null) {
                getAudioManager().abandonAudioFocus(focusListener);
                focusListener = null;
            }
        }
    }
}
