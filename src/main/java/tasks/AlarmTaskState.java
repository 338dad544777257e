package tasks;

import com.mg.smplan.MainActivity;
import com.mg.smplan.PickerCallback;

/**
 * Answer of the action dialog over the tasks deleted on the server: once the action was applied,
 * the list of server deletions is cleared and the screen refreshed.
 */
public final class AlarmTaskState implements PickerCallback {
    public final MainActivity activity;
    public final boolean fromSync;

    public AlarmTaskState(MainActivity activity, boolean fromSync) {
        this.activity = activity;
        this.fromSync = fromSync;
    }

    @Override
    public void onConfirmed() {
        activity.clearSyncState(fromSync);
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCanceled() {
    }
}
