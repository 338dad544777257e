/*
 * Handles a task completion on the UI side. When the state's enabled flag is set, it commits the
 * completion at once and shows a saved toast. Otherwise it commits any earlier pending completion,
 * records this task as MainActivity's pending one and offers an undo snackbar. The single
 * constructor always sets kind to 0, so run only ever takes its one case.
 */
package com.mg.smplan;

import android.content.Context;

import actions.UndoAction;
import callbacks.TaskCallback;
import state.AlarmTaskState;

/**
 * Handles a task completion (applied at once or offered for undo).
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; only 0 is handled, and any other value makes run do nothing.
     */
    public final int kind;
    public final Object source;
    public final Object payload;
    public final int id;

    public ActionRunnable(AlarmTaskState source, TaskListFragment payload, int id) {
        this.kind = 0;
        this.source = source;
        this.payload = payload;
        this.id = id;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                int taskId = id;
                ListAdapter adapter = (ListAdapter) ((AlarmTaskState) source).holder;
                // The state's enabled flag picks the path: commit now, or defer and allow undo.
                boolean autoReplace = ((AlarmTaskState) source).enabled;
                MainActivity host = (MainActivity) ((TaskListFragment) payload).host;
                Context appCtx = host.getApplicationContext();
                if (autoReplace) {
                    // Commit the completion now and confirm with a toast
                    TaskUtils.commitCompletion(appCtx, taskId,
                            new TaskCallback(taskId, 1, host));
                    TaskUtils.showToast(host, R.string.saved, null, R.drawable.ic_cul_autoreplace, 0);
                } else {
                    // Commit any earlier pending completion, then offer undo for this one
                    int pending = host.pendingTaskId;
                    // A pendingTaskId below zero means no completion is waiting. MainActivity
                    // holds a single pending id, so the older completion is committed here before
                    // the field is overwritten below.
                    if (pending >= 0)
                        TaskUtils.commitCompletion(appCtx, pending,
                                new TaskCallback(pending, 1, host));
                    host.pendingTaskId = taskId;
                    host.showUndoSnackbar(host.getString(R.string.saved), "", -1,
                            new UndoAction((Object) host, taskId));
                }
                break;
            }
        }
    }
}
