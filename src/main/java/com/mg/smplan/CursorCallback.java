/*
 * Bridges two callback interfaces with one object whose meaning depends on its fields. As a
 * CursorConsumer, accept reads the first category row from a cursor and either inserts a copy
 * under rowId or updates the row with that id. As an OnValueListener, kind 1 applies a chosen
 * value to a MainActivity task entry and reschedules its alarm. Any other kind touches categories
 * and shows an error toast. The owner and extra fields are cast to the types each path expects.
 */
package com.mg.smplan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.media.MediaEntry;

public final class CursorCallback implements CursorConsumer, OnValueListener {
    public final int kind; // 1=MainActivity status change, other=category refresh
    public final Object owner; // CatListActivity / MainActivity / Context
    public final Object extra; // String mode / MediaEntry / category name
    public final int rowId;

    public CursorCallback(Object owner, Object extra, int rowId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.rowId = rowId;
    }
    // Copies the loaded category row: re-inserts it for "INS", otherwise updates it
    @Override public void accept(Cursor c) {
        String mode = (String) extra;
        CatListActivity host = (CatListActivity) owner;
        // A null or empty cursor does nothing; only the first row is read.
        if (c == null || !c.moveToFirst()) {
            return;
        }
        try {
            // getColumnIndexOrThrow throws if a column is missing, and the finally block still
            // closes the cursor.
            int ordinal = c.getInt(c.getColumnIndexOrThrow("_c_ord"));
            ContentValues cv = new ContentValues();
            cv.put("_n", c.getString(c.getColumnIndexOrThrow("_n")));
            cv.put("_c_clr", c.getString(c.getColumnIndexOrThrow("_c_clr")));
            cv.put("_c_hsv", c.getString(c.getColumnIndexOrThrow("_c_hsv")));
            if ("INS".equals(mode)) {
                // The insert reuses rowId and the row's original order value. The list then
                // scrolls to that order value, treating it as the row's position.
                cv.put("_id", rowId);
                cv.put("_c_ord", ordinal);
                host.getContentResolver().insert(AppContProvider.catUri, cv);
                host.layoutManager.scrollToPosition(ordinal);
            } else {
                // The target row is addressed by appending rowId to the category URI, with no
                // selection clause.
                host.getContentResolver().update(Uri.withAppendedPath(AppContProvider.catUri, "" + rowId), cv, null, null);
            }
        } finally {
            c.close();
        }
    }

    @Override public void onValueSelected(int v) { switch (kind) {
        case 1: {
            MainActivity host = (MainActivity) owner;
            // The UI update is posted to the task container's queue rather than run inline.
            host.tasksContainer.post(new MainActivityRunnable(host, (MediaEntry) extra, rowId, v));
            MediaEntry item = (MediaEntry) extra;
            // The selected value becomes the entry's id before setAlarm and the alarm refresh use
            // the entry.
            item.id = v;
            AlarmReceiver.setAlarm(host.getApplicationContext(), item);
            TaskUtils.refreshAlarmsOnChange(host.getApplicationContext(), 0L, item.alarmTime);
            host.syncIfStale();
            break;
        }
        default: {
            String catName = (String) extra;
            Context appCtx = (Context) owner;
            TaskUtils.touchCategories(appCtx, catName);
            // In this path rowId is passed to the error toast, not used as a row id.
            TaskUtils.showErrorToast(appCtx, rowId);
        }
    }}
}
