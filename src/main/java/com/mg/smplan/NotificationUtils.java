/*
 * Static one-call wrappers over the notification, vibration and audio-focus APIs, all of which
 * exist only from API 26. Channels are named by fixed id strings. The main channel is created with
 * high importance and the status-bar channel with minimal importance. The alarm channel is only
 * looked up here and is never created in this class.
 */
package com.mg.smplan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.VibrationEffect;

public abstract class NotificationUtils {
    public static VibrationEffect createAmplitudeVibration(long[] timings, int[] amplitudes) {
        // A repeat index of -1 plays the waveform once without looping.
        return VibrationEffect.createWaveform(timings, amplitudes, -1);
    }

    public static VibrationEffect createVibration(long[] timings) {
        return VibrationEffect.createWaveform(timings, -1);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setChannel(Notification.Builder builder, String channelId) {
        builder.setChannelId(channelId);
    }

    public static AudioFocusRequest.Builder newAudioFocusBuilder() {
        return new AudioFocusRequest.Builder(2);
    }

    /**
     * Returns the channel only after one created by createMainChannel has been registered with the
     * manager.
     */
    public static NotificationChannel getMainChannel(NotificationManager manager) {
        return manager.getNotificationChannel("SMPLAN_NOTIFICATION_CHNL");
    }

    public static NotificationChannel createMainChannel(String name) {
        // Uses the same id that getMainChannel looks up, so the two strings must stay equal.
        return new NotificationChannel("SMPLAN_NOTIFICATION_CHNL", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void requestFocus(AudioManager manager, AudioFocusRequest request) {
        manager.requestAudioFocus(request);
    }

    public static NotificationChannel getAlarmChannel(NotificationManager manager) {
        return manager.getNotificationChannel("SMPLAN_FOREGROUND_ALARM_CHNL");
    }

    public static NotificationChannel createStatusBarChannel() {
        // The id "77" is also read by getStatusBarChannelById, so both must change together.
        return new NotificationChannel("77", "StatusBar", NotificationManager.IMPORTANCE_MIN);
    }

    public static void setBlueLight(NotificationChannel channel) {
        channel.setLightColor(Color.BLUE);
    }

    public static NotificationChannel getStatusBarChannelById(NotificationManager manager) {
        return manager.getNotificationChannel("77");
    }

    public static void silenceChannel(NotificationChannel channel) {
        // A null sound with null attributes makes the channel play no sound.
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}
