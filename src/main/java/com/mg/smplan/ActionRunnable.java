package com.mg.smplan;

import android.content.Context;

import java.io.Serializable;

import actions.UndoAction;
import callbacks.TaskCallback;
import events.EventStore;
import state.AlarmTaskState;

/**
 * Runnable for two jobs: kind 0 handles a task completion (applied at once or
 * offered for undo), kind 1 passes an id and a payload to an event store's listeners.
 */
public final class ActionRunnable implements Runnable {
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

    public ActionRunnable(EventStore source, int id, Serializable payload) {
        this.kind = 1;
        this.source = source;
        this.id = id;
        this.payload = payload;
    }

    /**
     * Kind comes from the constructor used, so the casts below match the objects given there.
     */
    @Override public final void run() {
        switch (kind) {
            case 0: {
                int taskId = id;
                ListAdapter adapter = (ListAdapter) ((AlarmTaskState) source).adapter;
                boolean autoReplace = adapter.autoReplace;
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
                    if (pending >= 0)
                        TaskUtils.commitCompletion(appCtx, pending,
                                new TaskCallback(pending, 1, host));
                    host.pendingTaskId = taskId;
                    host.showUndoSnackbar(host.getString(R.string.saved), "", -1,
                            new UndoAction((Object) host, taskId));
                }
                break;
            }
            case 1: ((EventStore) source).listeners.notifyChanged(id, (Serializable) payload); break;
        }
    }
}
