package com.mg.smplan;

import android.content.ContentValues;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

/**
 * Drag callback for the category list; the drop handler clears the check and saves the order.
 */
public final class RecyclerConfig extends ItemTouchHelper.SimpleCallback {
    public int dragStartPos;
    public long lastDragId;

    public int dragEndPos;

    public int selectedPos;

    public RecyclerConfig(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    // Moves the dragged row in the list; the drop handler below saves the order.
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        dragEndPos = target.getAdapterPosition();
        recyclerView.getAdapter().notifyItemMoved(viewHolder.getAdapterPosition(), dragEndPos);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // Clears the checked state of the dropped item and saves the new category order
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        TaskViewHolder holder = (TaskViewHolder) viewHolder;
        View root = holder.itemView;
        boolean chosen = root instanceof MaterialCardView ? ((MaterialCardView) root).isDragged() : holder.dragged;
        if (chosen) {
            holder.setDragState(false);
        }
        // -1 marks that no position is selected.
        this.selectedPos = -1;
        ContentValues updateOrder = new ContentValues();
        // Copies _c_ord from TMP only for rows whose order differs. With no match, ifnull keeps
        // the row's own order.
        updateOrder.put("sql_str",
                "update Cat set _c_ord=ifnull((select _c_ord from TMP where TMP._id=Cat._id and TMP._c_ord!=Cat._c_ord),_c_ord)");
        // The statement travels as the single ContentValues in a bulkInsert to SQL_URI.
        recyclerView.getContext().getContentResolver().bulkInsert(
                AppContProvider.SQL_URI,
                new ContentValues[] {updateOrder});
    }
}
