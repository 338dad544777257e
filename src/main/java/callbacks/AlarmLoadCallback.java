/*
 * Once the task record loads, shows a dialog on the owner's activity. One button dismisses the
 * pending alarm and the other keeps the snooze, and cancelling the dialog goes to a
 * CancelDispatcher of kind 2. Each button gets its own AlarmReceiver and the loaded entry, and the
 * snooze button also gets the entry's alarm time. owner.context must be an Activity.
 */
package callbacks;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.mg.smplan.AlarmDismissListener;
import com.mg.smplan.AlarmReceiver;
import com.mg.smplan.AlarmSnoozeListener;
import com.mg.smplan.CancelDispatcher;
import com.mg.smplan.ColorLoadListener;
import com.mg.smplan.DbUpdateCallback;
import com.mg.smplan.R;

import app.media.MediaEntry;

/**
 * Runs when a task checked in the list still has a snooze pending (kind 14): asks whether to
 * dismiss the alarm, marking the task done, or keep the snooze. Cancelling restores the row.
 */
public final class AlarmLoadCallback implements ColorLoadListener {
    public final DbUpdateCallback owner;
    public final int kind;

    public AlarmLoadCallback(DbUpdateCallback owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onColorLoaded(MediaEntry entry) {
        Activity activity = (Activity) owner.context;
        // Returns without a dialog when no record arrived or the activity is already finishing,
        // since a dialog cannot be shown on a finishing activity.
        if (entry == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.snooze_pending)
                .setPositiveButton(R.string.dismiss_alarm, new AlarmDismissListener(owner, new AlarmReceiver(), activity, entry))
                .setNegativeButton(R.string.keep_snooze, new AlarmSnoozeListener(owner, activity, entry, new AlarmReceiver(), entry.alarmTime))
                .setOnCancelListener(new CancelDispatcher(owner, 2))
                .show();
    }
}
