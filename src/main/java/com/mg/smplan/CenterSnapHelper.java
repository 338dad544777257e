/*
 * Snaps RecyclerView scrolling to an item. For a LinearLayoutManager, findSnapView picks the first
 * visible item and sets snapPending, which calculateDistanceToFinalSnap then reads and clears to
 * align that item either by its start or by its end. Other layout managers snap the child whose
 * center is nearest the middle of the padded area. findTargetSnapPosition turns a fling into a
 * jump of whole positions by dividing the projected fling distance by the average item extent. The
 * orientation helpers are cached in fields, and findSnapView must run before
 * calculateDistanceToFinalSnap for the alignment choice to be current.
 */
package com.mg.smplan;

import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public final class CenterSnapHelper extends SnapHelper {

    /**
     * Cached helpers, checked against the current layout manager before each use and rebuilt if it
     * changed. They serve the center search and the fling measurement.
     */
    public OrientationHelper verticalHelper;
    public OrientationHelper horizontalHelper;
    /**
     * Helpers for snap distances, created on first use in calculateDistanceToFinalSnap and kept
     * from then on.
     */
    public OrientationHelper verticalHelperStart;
    public OrientationHelper horizontalHelperStart;
    /**
     * Adapter position that findSnapView compares with the last fully visible item to choose end
     * alignment. It is reset to NO_POSITION after each check.
     */
    public int pendingPosition;
    /**
     * When true, the next vertical snap distance aligns the target by its start.
     * calculateDistanceToFinalSnap clears it once read.
     */
    public boolean snapPending;

    /**
     * Returns null when there are no children. Example: a start padding of 10 and a total space of
     * 200 give a center of 110. A child that starts at 90 and is 40 tall also has its center at
     * 110, a distance of 0. Because the comparison is strict, the first of two equally close
     * children wins.
     */
    public static View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        int center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelperStart == null) {
                horizontalHelperStart = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            // Example: a child starting at 30 with a start padding of 0 gives 30.
            out[0] = horizontalHelperStart.getDecoratedStart(targetView) - horizontalHelperStart.getStartAfterPadding();
        }

        if (layoutManager.canScrollVertically()) {
            // The start branch consumes the flag, so a second call without a new findSnapView
            // aligns by the end.
            if (snapPending) {
                snapPending = false;
                if (verticalHelperStart == null) {
                    verticalHelperStart = OrientationHelper.createVerticalHelper(layoutManager);
                }
                out[1] = verticalHelperStart.getDecoratedStart(targetView) - verticalHelperStart.getStartAfterPadding();
            } else {
                if (verticalHelperStart == null) {
                    verticalHelperStart = OrientationHelper.createVerticalHelper(layoutManager);
                }
                // End alignment: a padded end of 800 and a child end of 750 give 50.
                out[1] = verticalHelperStart.getEndAfterPadding() - verticalHelperStart.getDecoratedEnd(targetView);
            }
        }

        return out;
    }

    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // With no fully visible view, bottom is NO_POSITION. When the last item is already
            // fully visible, no snap happens.
            int bottom = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            int n = layoutManager.getItemCount();
            if (bottom == n - 1) {
                return null;
            }
            // The first item that is even partly visible is the snap target in the linear case.
            int top = linearLayoutManager.findFirstVisibleItemPosition();
            if (top == RecyclerView.NO_POSITION) {
                return null;
            }
            // The snap is start-aligned unless the pending position is the last fully visible
            // one, or the list is scrolled and that position is the last child index. The pending
            // position is then reset.
            snapPending = !(pendingPosition != 0 &&
                    (pendingPosition == linearLayoutManager.findLastCompletelyVisibleItemPosition() || (top != 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getChildCount() - 1)));
            pendingPosition = RecyclerView.NO_POSITION;
            try {
                // Any exception from the lookup gives null, which means no snap.
                return layoutManager.findViewByPosition(top);
            } catch (Exception err) {
                return null;
            }
        } else if (layoutManager.canScrollVertically()) {
            if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            return findCenterView(layoutManager, verticalHelper);
        } else if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return findCenterView(layoutManager, horizontalHelper);
        }

        // A manager that scrolls in neither direction gets no snap.
        return null;
    }

    @Override
    public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        final int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        // In the linear case this call also sets snapPending and resets pendingPosition.
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider = (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;
        // deltaJumps sign comes from the velocity which may not match the order of children in
        // the LayoutManager. To overcome this, we ask for a vector from the LayoutManager to get
        // the direction.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            // cannot get a vector for the given position.
            return RecyclerView.NO_POSITION;
        }

        // vDeltaJump holds the horizontal jump, measured from velocityX alone. It flips sign when
        // the end of the list lies toward negative x.
        int vDeltaJump = 0;
        if (layoutManager.canScrollHorizontally()) {
            if (horizontalHelper == null || horizontalHelper.getLayoutManager() != layoutManager) {
                horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            vDeltaJump = calculateFlingDistance(layoutManager, horizontalHelper, velocityX, 0);
            if (vectorForEnd.x < 0) {
                vDeltaJump = -vDeltaJump;
            }
        }

        // hDeltaJump holds the vertical jump, measured from velocityY alone.
        int hDeltaJump = 0;
        if (layoutManager.canScrollVertically()) {
            if (verticalHelper == null || verticalHelper.getLayoutManager() != layoutManager) {
                verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
            }
            hDeltaJump = calculateFlingDistance(layoutManager, verticalHelper, 0, velocityY);
            if (vectorForEnd.y < 0) {
                hDeltaJump = -hDeltaJump;
            }
        }

        // When both axes scroll, the vertical jump is used. A jump of zero means there is no fling
        // target.
        int deltaJump = layoutManager.canScrollVertically() ? hDeltaJump : vDeltaJump;
        if (deltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        // Clamped to the adapter range. Current position 4 with a jump of -7 gives 0. With 10
        // items, current position 4 and a jump of 8 give 9.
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
     * Returns the projected fling distance in whole positions. calculateScrollDistance from
     * SnapHelper projects the pixels. The extent between the lowest- and highest-positioned
     * children, divided by their position span, gives pixels per position. Example: children at
     * positions 3 to 7 spanning 0 to 500 give 100 px each, so a 950 px fling rounds to 10
     * positions.
     */
    public final int calculateFlingDistance(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
        int[] distances = calculateScrollDistance(velocityX, velocityY);

        int childCount = layoutManager.getChildCount();
        // Stays 1 when there are no children or their extent is zero, so the pixel distance is
        // then returned as positions.
        float pixelsPerPosition = 1f;
        if (childCount != 0) {
            View minPosView = null;
            int minPos = Integer.MAX_VALUE;
            View maxPosView = null;
            int maxPos = Integer.MIN_VALUE;
            for (int i = 0; i < childCount; i++) {
                View child = layoutManager.getChildAt(i);
                int pos = layoutManager.getPosition(child);
                // Children without an adapter position are left out of the span.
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
                int start = Math.min(helper.getDecoratedStart(minPosView),
                        helper.getDecoratedStart(maxPosView));
                int end = Math.max(helper.getDecoratedEnd(minPosView),
                        helper.getDecoratedEnd(maxPosView));
                int distanceToTravel = end - start;
                if (distanceToTravel != 0) {
                    pixelsPerPosition = distanceToTravel * 1f / (maxPos - minPos + 1);
                }
            }
        }
        if (pixelsPerPosition <= 0) {
            return 0;
        }
        // Takes the component with the larger magnitude; on a tie it takes the vertical one.
        int distance = Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        return Math.round(distance / pixelsPerPosition);
    }
}
