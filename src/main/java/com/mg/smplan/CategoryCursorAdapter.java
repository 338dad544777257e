/*
 * Base RecyclerView adapter that shows category rows from a database Cursor and highlights one
 * selected row. swapCursor installs a new cursor and closes the old one, and hasData gates every
 * count, id and bind, so with no cursor the list is empty. onBindViewHolder reads the count, id
 * and color columns and chooses the display name, then passes title and count to bindTitle for
 * subclasses. setSelectedPosition moves the highlight by refreshing the old and the new row.
 */
package com.mg.smplan;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CategoryCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index of the highlighted row. A negative value highlights nothing, because
     * setSelectedPosition skips notifying negative positions.
     */
    public int selectedPosition = 0;
    /**
     * Used only as the color passed to TaskUtils.toHexColor for the completed-tasks row.
     */
    public final int layoutId;
    public Cursor cursor;
    /**
     * True only while swapCursor has installed a non-null cursor.
     */
    public boolean hasData;

    public CategoryCursorAdapter(int i) {
        this.layoutId = i;
        this.cursor = null;
        this.hasData = false;
    }

    @Override
    public final int getItemCount() {
        if (!this.hasData) return 0;
        Cursor cursor = this.cursor;
        if (cursor != null) return cursor.getCount();
        return 0;
    }

    @Override
    public final long getItemId(int i) {
        Cursor cursor;
        // Returns -1 when there is no data or the position lies outside the cursor. A successful
        // moveToPosition also leaves the cursor on that row.
        if (!this.hasData || (cursor = this.cursor) == null || !cursor.moveToPosition(i)) return -1L;
        Cursor cursor2 = this.cursor;
        // The _id column is read as an int and widened to long.
        return cursor2.getInt(cursor2.getColumnIndexOrThrow("_id"));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        String str;
        if (this.hasData && this.cursor != null) {
            BaseItemViewHolder categoryHolder = (BaseItemViewHolder) viewHolder;
            Cursor cursor = this.cursor;
            int i2 = cursor.getInt(cursor.getColumnIndexOrThrow("tasks_count"));
            Cursor cursor2 = this.cursor;
            int i3 = cursor2.getInt(cursor2.getColumnIndexOrThrow("_id"));
            Cursor cursor3 = this.cursor;
            String string = cursor3.getString(cursor3.getColumnIndexOrThrow("_c_clr"));
            View view = viewHolder.itemView;
            // Id -2 is the completed-tasks entry, id 0 the all-tasks entry
            if (i3 == -2) {
                str = view.getContext().getString(2131886468);
                // The completed-tasks row takes its color from layoutId instead of the _c_clr
                // column.
                string = TaskUtils.toHexColor(this.layoutId);
            } else if (i3 != 0) {
                Cursor cursor4 = this.cursor;
                str = cursor4.getString(cursor4.getColumnIndexOrThrow("_n"));
            } else {
                str = view.getContext().getString(2131886469);
            }
            // The resolved color string, not the name, is stored in itemName, where subclasses
            // read it back.
            categoryHolder.itemName = string;
            bindTitle(categoryHolder, str, i2);
            if (this.selectedPosition == i) categoryHolder.applyHighlight();
            else categoryHolder.applyNormal();
        }
    }

    public final void swapCursor(Cursor cursor2) {
        Cursor cursor3;
        Cursor cursor4 = this.cursor;
        // Swapping in the same cursor does nothing and keeps it open. A different cursor, or null,
        // replaces it and the previous one is closed, if there was one.
        if (cursor4 == null || !cursor4.equals(cursor2)) {
            Cursor cursor5 = this.cursor;
            this.cursor = cursor2;
            if (cursor2 != null) {
                this.hasData = true;
                notifyDataSetChanged();
                cursor3 = cursor5;
            } else {
                // No change notification is sent when the cursor becomes null; getItemCount simply
                // reports 0 from then on.
                this.hasData = false;
                cursor3 = cursor5;
            }
        } else cursor3 = null;
        if (cursor3 != null) cursor3.close();
    }

    /**
     * Hook for subclasses to fill the row's title; the base does nothing.
     */
    public void bindTitle(BaseItemViewHolder holder, String title, int taskCount) {}

    public final void setSelectedPosition(int pos) {
        int previousPosition = this.selectedPosition;
        this.selectedPosition = pos;
        // Both rows are notified so the old one loses its highlight. For example, moving from 2 to
        // 5 rebinds 5 and then 2. An unchanged position is notified twice.
        if (pos >= 0) notifyItemChanged(pos);
        if (previousPosition >= 0) notifyItemChanged(previousPosition);
    }

    /** Row count, for TaskUtils.findCategoryPosition. */
    public final int size() {
        return getItemCount();
    }

    /** Id of the row at the position, for TaskUtils.findCategoryPosition. */
    public final long idAt(int i) {
        return getItemId(i);
    }
}
