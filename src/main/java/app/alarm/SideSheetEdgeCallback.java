/*
 * Supplies edge-dependent geometry for a side sheet: edge 0 measures from the parent's left, and
 * any other value measures from its right. Every override switches on edge and works out its
 * result from fields of the wrapped SideSheetBehavior, so the offsets, slide fraction and release
 * tests share one coordinate frame. getMaxOffset and getMinOffset feed several other methods, so
 * changing either one also shifts the slide fraction and the half-way test.
 */
package app.alarm;

import anim.AnimatorUtil;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

public final class SideSheetEdgeCallback extends AnimatorUtil {
    public final int edge;
    public final SideSheetBehavior behavior;

    public SideSheetEdgeCallback(SideSheetBehavior behavior, int edge) {
        super(0);
        this.edge = edge;
        this.behavior = behavior;
    }

    @Override
    public int getHiddenOffset() {
        switch (edge) {
            case 0:
                return -behavior.l;
            default:
                return getMaxOffset();
        }
    }

    @Override
    public void setMarginForOffset(ViewGroup.MarginLayoutParams marginLayoutParams, int offset, int leftMargin) {
        switch (edge) {
            case 0:
                // Only offsets at or below behavior.m update the margin; larger offsets leave it
                // unchanged.
                if (offset <= behavior.m) {
                    marginLayoutParams.leftMargin = leftMargin;
                }
                break;
            default:
                int nestedScrollStarted = behavior.m;
                if (offset <= nestedScrollStarted) {
                    // The right margin is the distance from behavior.m back to the offset, so m
                    // 1080 and offset 1000 give 80.
                    marginLayoutParams.rightMargin = nestedScrollStarted - offset;
                }
        }
    }

    @Override
    public int getViewOffset(View view) {
        switch (edge) {
            case 0:
                return view.getRight() + behavior.o;
            default:
                return view.getLeft() - behavior.o;
        }
    }

    @Override
    public int getParentEdge(CoordinatorLayout parent) {
        switch (edge) {
            case 0:
                return parent.getLeft();
            default:
                return parent.getRight();
        }
    }

    @Override
    public int getSwipeDirection() {
        switch (edge) {
            case 0:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public boolean isFlingInward(float xVelocity) {
        switch (edge) {
            case 0:
                return xVelocity > 0f;
            default:
                return xVelocity < 0f;
        }
    }

    @Override
    public boolean isReleasedPastHalf(View child) {
        switch (edge) {
            case 0:
                // Integer division: min -316 and max 316 give a threshold of 316.
                return child.getRight() < (getMaxOffset() - getMinOffset()) / 2;
            default:
                int left = child.getLeft();
                int nestedScrollStarted = behavior.m;
                // The threshold is the midpoint between the max offset and behavior.m, so max 764
                // and m 1080 give 922.
                return left > (getMaxOffset() + nestedScrollStarted) / 2;
        }
    }

    @Override
    public boolean isFlingFast(float xVelocity, float yVelocity) {
        switch (edge) {
            case 0:
                // A fling counts only when it is mostly horizontal and faster than 500 in either
                // direction; both edges use the same test, and getClass() throws on a null
                // behavior.
                if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    behavior.getClass();
                    if (Math.abs(xVelocity) > 500) {
                        return true;
                    }
                }
                return false;
            default:
                if (Math.abs(xVelocity) > Math.abs(yVelocity)) {
                    behavior.getClass();
                    if (Math.abs(xVelocity) > 500) {
                        return true;
                    }
                }
                return false;
        }
    }

    @Override
    public int getMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        switch (edge) {
            case 0:
                return marginLayoutParams.leftMargin;
            default:
                return marginLayoutParams.rightMargin;
        }
    }

    @Override
    public float calculateSlideOffset(int top) {
        switch (edge) {
            case 0:
                float minOffset = getMinOffset();
                // Float division maps the min offset to 0 and the max to 1, so min -316, max 316
                // and top 0 give 0.5; when min equals max the result is NaN or infinity rather
                // than an exception.
                return (top - minOffset) / (getMaxOffset() - minOffset);
            default:
                float nestedScrollStarted = behavior.m;
                // Mirrors the left case from behavior.m: with m 1080 and max 764, top 764 gives
                // 1.0 and top 1080 gives 0.
                return (nestedScrollStarted - top) / (nestedScrollStarted - getMaxOffset());
        }
    }

    @Override
    public boolean isDraggedBeyondThreshold(View child, float xVelocity) {
        switch (edge) {
            case 0:
                float left = child.getLeft();
                return Math.abs((xVelocity * behavior.k) + left) > 0.5f;
            default:
                float right = child.getRight();
                return Math.abs((xVelocity * behavior.k) + right) > 0.5f;
        }
    }

    @Override
    public int getMaxOffset() {
        switch (edge) {
            case 0:
                SideSheetBehavior savedState = behavior;
                // Clamped at zero, so a negative n + o gives 0; n 300 and o 16 give 316.
                return Math.max(0, savedState.n + savedState.o);
            default:
                SideSheetBehavior nestedScrollStarted = behavior;
                // For the right edge, m 1080, l 300 and o 16 give 764, again never below zero.
                return Math.max(0, nestedScrollStarted.m - nestedScrollStarted.l - nestedScrollStarted.o);
        }
    }

    @Override
    public int getMinOffset() {
        switch (edge) {
            case 0:
                SideSheetBehavior nestedScrollStarted = behavior;
                return -nestedScrollStarted.l - nestedScrollStarted.o;
            default:
                return behavior.m;
        }
    }

    @Override
    public int getInnerMargin() {
        switch (edge) {
            case 0:
                return behavior.o;
            default:
                return behavior.m;
        }
    }
}
