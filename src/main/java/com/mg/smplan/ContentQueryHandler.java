/*
 * Wraps AsyncQueryHandler so that results come back through one of two callbacks. intCallback gets
 * affected-row counts from delete and update and the new row id from insert. cursorCallback gets
 * the cursor from a query. Each constructor sets at most one callback, and each completion method
 * does nothing when its callback is null. query and update start work with fixed tokens 1 and 2
 * and no cookie, and no completion method checks the token.
 */
package com.mg.smplan;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ContentQueryHandler extends AsyncQueryHandler {

    public OnValueListener intCallback;
    public CursorConsumer cursorCallback;

    public ContentQueryHandler(Context context) {
        super(context.getContentResolver());
    }

    public ContentQueryHandler(Context context, OnValueListener returnListener) {
        super(context.getContentResolver());
        intCallback = returnListener;
    }

    public ContentQueryHandler(Context context, CursorConsumer cursorCallback) {
        super(context.getContentResolver());
        this.cursorCallback = cursorCallback;
    }

    public ContentQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void query(Uri str, String[] stringArra, String where, String[] stringArray2, String str2) {
        startQuery(1, null, str, stringArra, where, stringArray2, str2);
    }

    @Override
    public void onDeleteComplete(int n, Object object, int n2) {
        if (intCallback != null) {
            intCallback.onValueSelected(n2);
        }
    }

    @Override
    public void onInsertComplete(int n, Object object, Uri uri) {
        if (intCallback != null) {
            try {
                if (uri != null && uri.getLastPathSegment() != null) {
                    // The insert result is the last path segment of the returned uri, parsed with
                    // a default of 0, so ".../42" reports 42. A null uri or segment, or a
                    // NumberFormatException, also reports 0.
                    intCallback.onValueSelected(TaskUtils.parseIntOr(0, uri.getLastPathSegment()));
                } else {
                    intCallback.onValueSelected(0);
                }
            } catch (NumberFormatException numberFormatException) {
                intCallback.onValueSelected(0);
            }
        }
    }

    @Override
    public void onQueryComplete(int n, Object object, Cursor cursor) {
        if (cursorCallback != null) {
            // The cursor is passed on as is, and nothing in this class closes it.
            cursorCallback.accept(cursor);
        }
    }

    @Override
    public void onUpdateComplete(int n, Object object, int n2) {
        if (intCallback != null)
            intCallback.onValueSelected(n2);
    }

    public void update(Uri str, ContentValues contentValues, String where) {
        // Token 2 and no selection arguments, so the where clause must carry its values inline.
        startUpdate(2, null, str, contentValues, where, null);
    }
}
