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
        selectedPos = -1;
    }

    // Moves the dragged row in the list; the drop handler below saves the order.
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (selectedPos == -1) selectedPos = dragStartPos = viewHolder.getAdapterPosition();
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
        // TMP gets each row's place in the list as it now shows (the dragged row moved from its
        // start to its end position), for the update below.
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) ids.add(recyclerView.getAdapter().getItemId(i));
        if (selectedPos != -1) ids.add(dragEndPos, ids.remove(dragStartPos));
        StringBuilder rows = new StringBuilder("insert into TMP(_id,_c_ord) values"), args = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) { rows.append(i == 0 ? "(?,?)" : ",(?,?)"); args.append(i == 0 ? "" : ",").append(ids.get(i)).append(",").append(i); }
        ContentValues createTmp = new ContentValues(), clearTmp = new ContentValues(), fillTmp = new ContentValues();
        createTmp.put("sql_str", "create temp table if not exists TMP(_id integer, _c_ord integer)");
        clearTmp.put("sql_str", "delete from TMP");
        fillTmp.put("sql_str", rows.toString());
        fillTmp.put("sql_args", args.toString());
        // -1 marks that no position is selected.
        this.selectedPos = -1;
        ContentValues updateOrder = new ContentValues();
        // Copies _c_ord from TMP only for rows whose order differs. With no match, ifnull keeps
        // the row's own order.
        updateOrder.put("sql_str",
                "update Cat set _c_ord=ifnull((select _c_ord from TMP where TMP._id=Cat._id and TMP._c_ord!=Cat._c_ord),_c_ord)");
        // The statements travel as ContentValues in one bulkInsert to SQL_URI, run in order.
        recyclerView.getContext().getContentResolver().bulkInsert(
                AppContProvider.SQL_URI,
                new ContentValues[] {createTmp, clearTmp, fillTmp, updateOrder});
    }
}
