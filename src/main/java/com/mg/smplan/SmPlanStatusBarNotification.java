package com.mg.smplan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Started service that shows a low priority foreground status notification on Android O and
 * higher, and runs the stats update on a background thread when started with the
 * start_stats_update action.
 */
public class SmPlanStatusBarNotification extends Service {

    public boolean foregroundStarted = false;
    public Intent statsUpdateIntent = null;
    public boolean foregroundStopped = false;

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        // On API 26 and higher a started service must call startForeground soon after start, so
        // the notification is built on every start, whatever the action.
        if (Build.VERSION.SDK_INT >= 26) {
            foregroundStarted = true;
            NotificationManager notificationManager =
                    ((SmPlanApp) this.getApplicationContext()).getNotificationManager();
            String title = getString(R.string.my_app_name);
            String msg = getString(R.string.msg_in_progress);
            String chnlName = "SMPLAN_FOREGROUND_STATUS_CHNL";
            String chnlUserVisibleName = getString(R.string.status_bar_chnl_user_visible_name);
            NotificationChannel notificationChannel1 = null;

            // Creating a channel that already exists keeps the stored settings, so importance and
            // sound changes here do not reach existing installs.
            notificationChannel1 = new NotificationChannel(chnlName, chnlUserVisibleName,
                                                           NotificationManager.IMPORTANCE_LOW);
            notificationChannel1.setDescription(getString(R.string.status_bar_chnl_user_summary));
            notificationChannel1.enableLights(false);
            notificationChannel1.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel1);

            // Read back from the manager so the builder uses the channel the system actually holds
            // under this id.
            notificationChannel1 = notificationManager.getNotificationChannel(chnlName);
            Notification.Builder builder = new Notification.Builder(this, notificationChannel1.getId());
            builder.setSound(null, null);
            builder.setPriority(Notification.PRIORITY_LOW);
            builder.setCategory(Notification.CATEGORY_SERVICE);
            // Tapping the notification broadcasts foreground_stop to ButtonListener rather than
            // opening an activity.
            Intent intent1 = new Intent(this, ButtonListener.class)
                    .setAction("com.mg.smplan.foreground_stop");

            builder.setSmallIcon(Icon.createWithResource(this, R.drawable.ic_stat_name))
                   .setShowWhen(true)
                   .setContentTitle(new StringBuilder(title).append(" ").append(
                       getString(R.string.title_status_bar_cat)
                   ).toString())
                   .setContentText(msg)
                   .setContentIntent(
                       PendingIntent.getBroadcast(this,
                                                  100000003,
                                                  intent1,
                                                  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // Same id as the PendingIntent request code; FLAG_UPDATE_CURRENT lets a repeat start
            // replace the earlier intent.
            startForeground(100000003, builder.build());
        }

        // Any other action, or a null intent after a restart, stops the service at once.
        if ((i != null) && TextUtils.equals(i.getAction(), "com.mg.smplan.start_stats_update")) {
            statsUpdateIntent = i;
            // start up a new thread to do some real work
            Thread W = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The worker runs off the main thread and stops the service when it ends.
                    Context ctx = getApplicationContext();
                    TaskUtils.refreshAlarmsSilently(ctx, true);
                    TaskUtils.updateWidgets(-1, ctx, false);
                    SmPlanStatusBarNotification.this.stopSelf();
                }
            }, "StatusBarUpdateThread");
            W.start();
        } else {
            if (foregroundStarted) {
                // Stop Foreground Service on Build.VERSION_CODES.O and higher.
                foregroundStopped = true;
                stopForeground(true);
            }
            SmPlanStatusBarNotification.this.stopSelf();
        }
        // Not sticky: if the process is killed, the service is not restarted.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // return null because this is a started service and not a bound service
        return null;
    }

    @Override
    public void onDestroy() {
        // Skips a second stopForeground when onStartCommand already removed the notification.
        if (!foregroundStopped) {
            // Stop Foreground Service on Build.VERSION_CODES.O and higher.
            if (foregroundStarted) {
                stopForeground(true);
            } else if (statsUpdateIntent != null) {
                // hand the stats update intent back now that the service is done with it
                WakefulBroadcastReceiver.completeWakefulIntent(statsUpdateIntent);
            }
        }
        super.onDestroy();
    }
}
