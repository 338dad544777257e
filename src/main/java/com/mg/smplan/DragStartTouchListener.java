/*
 * Touch listener that starts dragging a task row as soon as a finger goes down (ACTION_DOWN, 0) on
 * the view. It marks the holder as dragging and asks the ItemTouchHelper of the host, which must
 * be a CatListActivity, to start the drag.
 */
package com.mg.smplan;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

public final class DragStartTouchListener implements View.OnTouchListener {
    public final TaskViewHolder handler;
    public final TaskActionCallback host;

    public DragStartTouchListener(TaskViewHolder handler, TaskActionCallback host) {
        this.handler = handler;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == 0) {
            TaskViewHolder holder = this.handler;
            holder.setDragState(true);
            ItemTouchHelper touchHelper = ((CatListActivity) this.host).itemTouchHelper;
            // Starts only for items whose movement flags allow dragging.
            touchHelper.startDrag(holder);
        }

        // Returning false leaves the event unconsumed, so other handlers on the view still receive
        // it.
        return false;
    }
}
