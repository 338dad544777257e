/*
 * Application object that publishes itself in the static instance and sets up shared services at
 * start. onCreate stores default preferences on the first run, loads settings through the lazily
 * created PrefsHelper, connects the shared BillingManager, and starts the ads SDK unless ads are
 * recorded as removed. Other code reaches the notification manager and the repository through lazy
 * getters. setBadgeCount forwards only changed counts to the main thread. onTerminate disconnects
 * billing.
 */
package com.mg.smplan;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import app.alarm.DeferredAction;
import app.billing.BillingManager;

import com.google.android.gms.ads.MobileAds;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class SmPlanApp extends Application {

    public static boolean debugEnabled = true;
    public static SmPlanApp instance;
    public NotificationManager notificationManager;
    public WeakReference activityRef;
    public boolean initialized = false;
    public boolean terminated = false;
    public BillingManager backgroundManager;

    public volatile PrefsHelper repository = null;
    /**
     * Null until the first call, so the first count is always posted; a later count equal to the
     * stored one is ignored.
     */
    public Integer badgeCount = null;

    public final void setBadgeCount(final int count){
        if (badgeCount == null || badgeCount != count) {
            badgeCount = count;
            // Posting to the main looper lets this method be called from any thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new DeferredAction(count, 2, this));
        }
    }

    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return this.notificationManager;
    }

    public final PrefsHelper getRepository() {
        // Double-checked locking. The field is volatile, so another thread never sees a partly
        // built helper.
        if (repository == null) {
            synchronized (this) {
                if (repository == null) {
                    // Relies on the static instance, which onCreate sets before it first calls
                    // this getter.
                    repository = new PrefsHelper(instance);
                }
            }
        }
        return repository;
    }

    public SmPlanApp() {
    }

    /**
     * Refreshes the alarms and, when the flag is set, the status-bar entry.
     */
    public final void updateStatusBar(boolean statusBarEnabled) {
        TaskUtils.refreshAlarms(this, statusBarEnabled, false, false);
    }

    /**
     * Stops the tone of the alarm that is ringing now.
     */
    public final void muteAlarm() {
        TaskUtils.muteAlarm(this, AlarmPlayer.alarmId, false, true);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        repository = this.getRepository();
        SharedPreferences prefs = (SharedPreferences) repository.prefs;
        // The flag defaults to true, so these defaults are written once, on the first launch.
        if (prefs.getBoolean("first_Run", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            Context ctx = (Context) repository.context;
            Calendar ca = Calendar.getInstance();
            String key = ctx.getString(R.string.pref_week);
            // The first day of the week is stored as its Calendar number in a string, for example
            // "2" for Monday.
            editor.putString(key, "" + ca.getFirstDayOfWeek()).apply();
            key = ctx.getString(R.string.pref_time_field);
            editor.putString(key, DateFormat.is24HourFormat(ctx) ? "24" : "12").apply();
            key = ctx.getString(R.string.pref_work_start);
            editor.putLong(key, System.currentTimeMillis()).apply();
            editor.putBoolean("first_Run", false).apply();
            Uri ringtone = TaskUtils.getDefaultRingtone();
            final String field;
            // A null or blank ringtone URI is stored as null in both alarm preferences and in the
            // two cached fields.
            if (ringtone != null && !ringtone.toString().trim().isEmpty()) {
                field = ringtone.toString();
            } else {
                field = null;
            }
            key = ctx.getString(R.string.pref_cal_alarm);
            editor.putString(key, field).apply();
            key = ctx.getString(R.string.pref_cal_alarm_off);
            editor.putString(key, field).apply();
            TaskUtils.lastSummary = field;
            TaskUtils.lastRingtone = field;
        }
        // Runs on every start, after any first-run defaults are in place.
        repository.loadSettings();
        BillingManager manager;
        // Creates the shared billing instance at most once, even if several threads reach this
        // point.
        synchronized (BillingManager.class) {
            if (BillingManager.instance == null) {
                BillingManager.instance = new BillingManager(this.getApplicationContext());
            }
            manager = BillingManager.instance;
        }
        backgroundManager = manager;
        manager.connect();
        // Any value other than 1 starts the ads SDK.
        if (BillingManager.readAdsRemoved(this) != 1){
            MobileAds.initialize(this, new AdsInitListener());
        }
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
        // Disconnects the billing manager set in onCreate and cancels its pending retry.
        if (backgroundManager != null) {
            backgroundManager.disconnect();
            backgroundManager.cancelRetry();
        }
    }
}
