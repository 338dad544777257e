package com.mg.smplan;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * Starts a drag on touch-down; it returns false so the touch still reaches other handlers.
 */
public final class DragStartTouchListener implements View.OnTouchListener {
    public final TaskViewHolder handler;
    public final TaskActionCallback host;

    public DragStartTouchListener(TaskViewHolder handler, TaskActionCallback host) {
        this.handler = handler;
        this.host = host;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Action 0 is MotionEvent.ACTION_DOWN.
        if (event.getActionMasked() == 0) {
            TaskViewHolder holder = this.handler;
            holder.setDragState(true);
            androidx.recyclerview.widget.u_2 touchHelper = ((CatListActivity) this.host).itemTouchHelper;
            androidx.recyclerview.widget.s_2 callback = touchHelper.m;
            View recyclerView = touchHelper.q;
            RecyclerConfig config = (RecyclerConfig) callback;
            // Movement flags: drag directions in the top byte, swipe directions below, both in the idle byte
            int flags = config.e << 16 | (config.d << 8 | (config.d | config.e));
            // 0xff0000 masks the drag bits, so only items that allow dragging start one.
            if ((androidx.recyclerview.widget.s_2.b(flags, recyclerView.getLayoutDirection()) & 0xff0000) != 0) {
                // The holder's view must be a direct child of the recycler view being dragged in.
                if (holder.a.getParent() == touchHelper.q) {
                    VelocityTracker tracker = touchHelper.s;
                    if (tracker != null) {
                        tracker.recycle();
                    }

                    // Any old tracker is recycled before a new one is obtained, so none is leaked,
                    // and the velocity is reset.
                    touchHelper.s = VelocityTracker.obtain();
                    touchHelper.i = 0.0F;
                    touchHelper.h = 0.0F;
                    touchHelper.o(holder, 2);
                }
            }
        }

        return false;
    }
}
