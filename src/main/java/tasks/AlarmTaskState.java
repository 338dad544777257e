/*
 * PickerCallback whose only acting answer is reset: it queues a delete on the sync-delete URI with
 * no selection and then reloads the task list; the other three answers do nothing.
 */
package tasks;

import com.mg.smplan.AppContProvider;
import com.mg.smplan.ContentQueryHandler;
import com.mg.smplan.MainActivity;
import com.mg.smplan.PickerCallback;

/**
 * Answer of the action dialog over the tasks deleted on the server: once the action was applied,
 * the list of server deletions is cleared and the screen refreshed. The clearing goes through the
 * same query-handler queue after the delete that still selects by that list.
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
    }

    @Override
    public void onDismissed() {
    }

    @Override
    public void onReset() {
        // Token 0, no cookie, no selection or arguments; a fresh handler is built for this single
        // call.
        new ContentQueryHandler(activity).startDelete(0, null, AppContProvider.SYNC_DELETE_URI, null, null);
        activity.reloadTasks();
    }

    @Override
    public void onCanceled() {
    }
}
