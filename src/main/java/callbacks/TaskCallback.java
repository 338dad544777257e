/*
 * Listener whose received value does not matter. For kind 1 it calls syncIfStale on the host, and
 * other kinds do nothing.
 */
package callbacks;

import com.mg.smplan.MainActivity;
import com.mg.smplan.OnValueListener;

/**
 * Called once a task completion has been committed (kind 1): the main screen then syncs if its
 * data is stale.
 */
public final class TaskCallback implements OnValueListener {
    public final int taskId;
    public final int kind;
    public final MainActivity host;

    public TaskCallback(int taskId, int kind, MainActivity host) {
        this.taskId = taskId;
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onValueSelected(int value) {
        // A finishing host is skipped, so no sync starts while the screen is closing.
        if (kind == 1 && !host.isFinishing()) {
            host.syncIfStale();
        }
    }
}
