/*
 * Undoes a completed task from the snackbar's undo button. The host activity's pending id is
 * cleared only when it still names this task. The row at baseUri plus the task id then gets _st
 * set to 0 through the content resolver. host must be a MainActivity, or the cast throws.
 */
package actions;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.mg.smplan.AppContProvider;
import com.mg.smplan.MainActivity;

/**
 * Undo button of the "saved" snackbar: drops the completion still waiting to be committed and
 * sets the task back to not done.
 */
public final class UndoAction implements View.OnClickListener {
    public final Object host;
    public final int taskId;

    public UndoAction(Object host, int taskId) {
        this.host = host;
        this.taskId = taskId;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) host;
        // A pending completion for a different task is left in place; only this task's is dropped.
        if (activity.pendingTaskId == taskId) {
            activity.pendingTaskId = -1;
        }
        ContentValues values = new ContentValues();
        values.put("_st", 0);
        activity.getContentResolver().update(Uri.withAppendedPath(AppContProvider.baseUri, Integer.toString(taskId)), values, null, null);
    }
}
