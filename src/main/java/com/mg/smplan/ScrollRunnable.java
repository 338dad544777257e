/*
 * Deferred UI step for NewTaskActivity chosen by mode: 0 scrolls the scroll view to its own top
 * offset, 1 flags a refresh and applies the repeat change, and any other value scrolls down to the
 * bottom of cardDetail.
 */
package com.mg.smplan;

import androidx.core.widget.NestedScrollView;

public final class ScrollRunnable implements Runnable {
    public final NewTaskActivity activity;
    public final int mode;

    public ScrollRunnable(NewTaskActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                final NestedScrollView v = activity.scrollView;
                final int to = v.getTop();
                // Deltas from the current scroll land at x 0 and y to, e.g. scrollY 500 with top 0
                // scrolls by -500.
                v.smoothScrollBy(0 - v.getScrollX(), to - v.getScrollY());
                break;
            case 1:
                activity.needsRefresh = true;
                activity.applyRepeatChange();
                break;
            default:
                final NestedScrollView b = activity.scrollView;
                final int child = activity.cardDetail.getBottom();
                b.smoothScrollBy(0 - b.getScrollX(), child - b.getScrollY());
        }
    }
}
