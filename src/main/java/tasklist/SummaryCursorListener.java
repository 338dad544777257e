/*
 * Hands a query's cursor either to the callback or, when there is none, closes it.
 */
package tasklist;

import android.content.Context;
import android.database.Cursor;

import com.mg.smplan.CursorConsumer;

import callbacks.TaskSummaryCallback;

/**
 * Receives the task summaries of TaskUtils.loadTaskSummaries (kind 1) and passes the cursor on to
 * the given callback.
 */
public final class SummaryCursorListener implements CursorConsumer {
    public final Context context;
    public final String condition;
    public final TaskSummaryCallback callback;
    public final int kind;

    public SummaryCursorListener(Context context, String condition, TaskSummaryCallback callback, int kind) {
        this.context = context;
        this.condition = condition;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void accept(Cursor cursor) {
        // Ownership passes with the cursor: once handed on, closing it is up to the callback;
        // without one it is closed here so it does not stay open. A null cursor with no callback
        // is ignored.
        if (callback != null) {
            callback.accept(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
