/*
 * Gesture callbacks for the alarm screen. A press collapses the ring view, scales the touched view
 * up and posts a ScaleTask that animates the ring to 1.1. Scrolls and down-to-move flings pass
 * their distances to MyAlarmNotifActivity.updateScale. Taps and down-to-up flings collapse the
 * stored views.
 */
package com.mg.smplan;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureListener implements GestureDetector.OnGestureListener {
    public final View view;
    public final MyAlarmNotifActivity activity;
    public final View[] views;

    public GestureListener(MyAlarmNotifActivity activity, View view, View[] views) {
        this.activity = activity;
        this.view = view;
        this.views = views;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        MyAlarmNotifActivity activity = this.activity;
        activity.collapseViews(new View[]{activity.ringView});
        MyAlarmNotifActivity.animateScale(view, "UP");
        activity.scale = 1.1f;
        // ScaleTask step 0 animates from currentScale to scale, so scale must already be 1.1 when
        // it runs.
        new Handler().post(new ScaleTask(activity, 0));
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; a fling that ends in a
        // move reports the absolute distance from the first touch.
        if (e1.getAction() == 0 && e2.getAction() == 2) {
            final float deltaX = Math.abs(e2.getX() - e1.getX());
            final float deltaY = Math.abs(e2.getY() - e1.getY());
            MyAlarmNotifActivity.updateScale(this.activity, deltaX, deltaY);
            return true;
        } else if (e1.getAction() == 0 && e2.getAction() == 1) {
            this.activity.collapseViews(this.views);
            return true;
        }
        // Any other pair of actions leaves the fling unconsumed.
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {

    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Unlike fling, these are the signed distances since the previous scroll event, passed on
        // as given.
        MyAlarmNotifActivity.updateScale(this.activity, distanceX, distanceY);
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e) {

    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        this.activity.collapseViews(this.views);
        return true;
    }
}
