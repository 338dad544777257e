/*
 * Cursor consumer that reads only the first row and passes it on according to kind. The cursor is
 * closed in a finally block, so it is closed even if the callback throws. A null or empty cursor
 * calls nothing, and other kinds only close the cursor.
 */
package callbacks;

import android.database.Cursor;

import com.mg.smplan.ColorLoadListener;
import com.mg.smplan.CursorConsumer;
import com.mg.smplan.ResultCallback;
import com.mg.smplan.TaskUtils;

/**
 * Hands the result of an asynchronous query to a callback and closes the cursor. Kind 16: the
 * first row becomes a task record for a ColorLoadListener (TaskUtils.loadAlarmById); without a
 * row (a deleted task) the listener is not called. Kind 17: the first row's list name and colour
 * go to a ResultCallback (TaskUtils.loadCategoryInfo).
 */
public final class TaskSummaryCallback implements CursorConsumer {
    public final Object callback;
    public final int kind;

    public TaskSummaryCallback(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void accept(Cursor cursor) {
        try {
            if (kind == 16) {
                if (cursor != null && cursor.moveToFirst()) {
                    ((ColorLoadListener) callback).onColorLoaded(TaskUtils.cursorToAlarm(cursor));
                }
            } else if (kind == 17) {
                // Column 0 and column 1 are both read as strings, so the query must select the
                // name first and the colour second.
                if (cursor != null && cursor.moveToFirst()) {
                    ((ResultCallback) callback).onResult(cursor.getString(0), cursor.getString(1));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
