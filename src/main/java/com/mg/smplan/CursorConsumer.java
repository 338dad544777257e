/*
 * Callback that is handed a database Cursor to act on.
 */
package com.mg.smplan;

import android.database.Cursor;

public interface CursorConsumer {
    void accept(Cursor cursor);
}
