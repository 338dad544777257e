package com.mg.smplan;

import android.content.SharedPreferences;

import java.util.List;

import app.billing.CallbackAdapter;

/**
 * Posted work; kind chooses the target and the extra. 8: NewTaskActivity saves its new task
 * (extra: the batch-add lines; the insert's id comes back to CallbackAdapter, which arms the
 * alarm and adds the further lines as child tasks). 9: NewTaskActivity after loading an armed
 * task (extra: the task); brings back the snooze state. Other parts add their kinds here.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public DelayedRunnable(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 8: {
                NewTaskActivity activity = (NewTaskActivity) target;
                new ContentQueryHandler(activity.getApplicationContext(),
                        new CallbackAdapter(8, activity, (List<String>) extra))
                        .startInsert(3, null, AppContProvider.baseUri, TaskUtils.toContentValues(activity.editedTask));
                // The list is kept for the next new task (read by NewTaskActivity.onCreate).
                ((SharedPreferences) SmPlanApp.instance.getRepository().prefs).edit()
                        .putInt("lst_ad_tsk_ct", activity.editedTask.category).apply();
                activity.finishWithResult();
                break;
            }
            case 9: {
                NewTaskActivity activity = (NewTaskActivity) target;
                if (!activity.isFinishing()) {
                    activity.refreshSnooze();
                }
                break;
            }
            case 1: {
                // Backup: BackupManager.showMessage shows its text (extra) on the UI thread.
                android.widget.Toast.makeText(((backup.BackupManager) target).activity, (String) extra,
                        android.widget.Toast.LENGTH_LONG).show();
                break;
            }
            case 6: {
                // TaskUtils.startServiceSafely: start the service (extra: its intent) again, later.
                TaskUtils.startServiceSafely((android.content.Context) target, (android.content.Intent) extra);
                break;
            }
            case 4: {
                // BootReceiver: re-arm the alarms, then finish the broadcast's pending result (extra).
                TaskUtils.rescheduleAlarms((android.content.Context) target);
                ((android.content.BroadcastReceiver.PendingResult) extra).finish();
                break;
            }
            case 7: {
                // The first widget preview of NewAppWidgetConfigureActivity (extra: its container).
                NewAppWidgetConfigureActivity activity = (NewAppWidgetConfigureActivity) target;
                activity.applyPreviewAlpha(Math.max(activity.alphaSeekBar.getProgress(), 10));
                activity.applyBackgroundColor((android.widget.LinearLayout) extra);
                activity.updateRadioTints();
                break;
            }
            default:
                break;
        }
    }
}
