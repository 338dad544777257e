/*
 * Dialog listener that calls NewTaskActivity.snoozeTask with the task id stored at construction,
 * for whichever button it is attached to.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {
    public final NewTaskActivity activity;
    public final long taskId;

    public DeleteConfirmListener2(NewTaskActivity activity, long taskId) {
        this.activity = activity;
        this.taskId = taskId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        this.activity.snoozeTask(this.taskId);
    }
}
