package com.mg.smplan;

import android.graphics.PointF;
import android.view.View;

import androidx.emoji2.text.g;
import androidx.recyclerview.widget.B_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.Q_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.d0_2;
import androidx.recyclerview.widget.m0;

/**
 * Snap helper for RecyclerView. Linear layouts snap item edges; other layouts snap to the child
 * nearest the centre.
 */
public final class CenterSnapHelper extends m0 {

    public B_2 verticalHelper;
    public B_2 horizontalHelper;
    public B_2 verticalHelperStart;
    public B_2 horizontalHelperStart;
    public int pendingPosition;
    public boolean snapPending;

    /**
     * Returns the child whose midpoint is closest to the midpoint of the helper's span, or null
     * when there are no children. On a tie the earlier child wins.
     */
    public static View findCenterView(Q_2 layoutManager, g helper) {
        int childCount = layoutManager.v();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int center = helper.k() + helper.l() / 2;
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.u(i);
            int childCenter = helper.e(child) + helper.c(child) / 2;
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    @Override
    public final int[] b(Q_2 layoutManager, View targetView) {
        int[] out = new int[2];

        // Horizontal: the offset aligns the target's start edge with the start of the padded area.
        if (layoutManager.d()) {
            if (horizontalHelperStart == null) {
                horizontalHelperStart = new B_2(layoutManager, 0);
            }
            out[0] = horizontalHelperStart.e(targetView) - horizontalHelperStart.k();
        }

        if (layoutManager.e()) {
            // A pending snap aligns the target's top with the start. Otherwise the target's end is
            // aligned with the end, and the flag is cleared after one use.
            if (snapPending) {
                snapPending = false;
                if (verticalHelperStart == null) {
                    verticalHelperStart = new B_2(layoutManager, 1);
                }
                out[1] = verticalHelperStart.e(targetView) - verticalHelperStart.k();
            } else {
                if (verticalHelperStart == null) {
                    verticalHelperStart = new B_2(layoutManager, 1);
                }
                out[1] = verticalHelperStart.g() - verticalHelperStart.b(targetView);
            }
        }

        return out;
    }

    @Override
    public final View d(Q_2 layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // With no last view, bottom becomes NO_POSITION. When the last item is already fully
            // visible, no snap happens.
            View lastView = linearLayoutManager.R0(linearLayoutManager.v() - 1, -1, true, false);
            int bottom = lastView == null ? RecyclerView.NO_POSITION : Q_2.G(lastView);
            int n = layoutManager.B();
            if (bottom == n - 1) {
                return null;
            }
            int top = linearLayoutManager.O0();
            if (top == RecyclerView.NO_POSITION) {
                return null;
            }
            // The snap is start-aligned unless the pending position equals P0(), or the list is
            // scrolled and P0() is the last child index. The pending position is then reset.
            snapPending = !(pendingPosition != 0 &&
                    (pendingPosition == linearLayoutManager.P0() || (top != 0 && linearLayoutManager.P0() == layoutManager.v() - 1)));
            pendingPosition = RecyclerView.NO_POSITION;
            // Any failure while looking up the view falls back to not snapping.
            try {
                return layoutManager.q(top);
            } catch (Exception err) {
                return null;
            }
        } else if (layoutManager.e()) {
            if (verticalHelper == null || verticalHelper.b != layoutManager) {
                verticalHelper = new B_2(layoutManager, 1);
            }
            return findCenterView(layoutManager, verticalHelper);
        } else if (layoutManager.d()) {
            if (horizontalHelper == null || horizontalHelper.b != layoutManager) {
                horizontalHelper = new B_2(layoutManager, 0);
            }
            return findCenterView(layoutManager, horizontalHelper);
        }

        return null;
    }

    /**
     * Fling target is the current snap position plus the fling distance in items, clamped to the
     * range 0 to itemCount - 1.
     */
    @Override
    public final int e(Q_2 layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof d0_2)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.B();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentView = d(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = Q_2.G(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        d0_2 vectorProvider = (d0_2) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to get
        // the direction.
        PointF vectorForEnd = vectorProvider.a(itemCount - 1);
        if (vectorForEnd == null) {
            // cannot get a vector for the given position.
            return RecyclerView.NO_POSITION;
        }

        int vDeltaJump = 0;
        if (layoutManager.d()) {
            if (horizontalHelper == null || horizontalHelper.b != layoutManager) {
                horizontalHelper = new B_2(layoutManager, 0);
            }
            vDeltaJump = calculateFlingDistance(layoutManager, horizontalHelper, velocityX, 0);
            if (vectorForEnd.x < 0) {
                vDeltaJump = -vDeltaJump;
            }
        }

        int hDeltaJump = 0;
        if (layoutManager.e()) {
            if (verticalHelper == null || verticalHelper.b != layoutManager) {
                verticalHelper = new B_2(layoutManager, 1);
            }
            hDeltaJump = calculateFlingDistance(layoutManager, verticalHelper, 0, velocityY);
            if (vectorForEnd.y < 0) {
                hDeltaJump = -hDeltaJump;
            }
        }

        // Vertical scrolling takes precedence when the manager reports both axes.
        int deltaJump = layoutManager.e() ? hDeltaJump : vDeltaJump;
        if (deltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        int targetPos = currentPosition + deltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }
        return targetPos;
    }
    
    /**
     * Converts a simulated fling's final offset into a number of item positions, using the average
     * pixel size of the visible items.
     */
    public final int calculateFlingDistance(Q_2 layoutManager, g helper, int velocityX, int velocityY) {
        b.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        int[] distances = {b.getFinalX(), b.getFinalY()};

        int childCount = layoutManager.v();
        float pixelsPerPosition = 1f;
        if (childCount != 0) {
            View minPosView = null;
            int minPos = Integer.MAX_VALUE;
            View maxPosView = null;
            int maxPos = Integer.MIN_VALUE;
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.u(i);
                int pos = Q_2.G(child);
                if (pos == RecyclerView.NO_POSITION) {
                    continue;
                }
                if (pos < minPos) {
                    minPos = pos;
                    minPosView = child;
                }
                if (pos > maxPos) {
                    maxPos = pos;
                    maxPosView = child;
                }
            }

            if (minPosView != null && maxPosView != null) {
                int start = Math.min(helper.e(minPosView),
                        helper.e(maxPosView));
                int end = Math.max(helper.b(minPosView),
                        helper.b(maxPosView));
                int distanceToTravel = end - start;
                if (distanceToTravel != 0) {
                    // Example: visible positions 3 to 7 spanning 500 px gives 500 / 5 = 100 px per
                    // position.
                    pixelsPerPosition = distanceToTravel * 1f / (maxPos - minPos + 1);
                }
            }
        }
        if (pixelsPerPosition <= 0) {
            return 0;
        }
        // Whichever axis moved farther decides the result, keeping its sign.
        int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        return Math.round(distance / pixelsPerPosition);
    }
}
