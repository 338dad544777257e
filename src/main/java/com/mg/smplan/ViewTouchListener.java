/*
 * Touch handler for the alarm screen that works with GestureListener through a shared
 * GestureDetector. The detector receives every action except up and cancel, which instead collapse
 * the stored views through the activity.
 */
package com.mg.smplan;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Feeds touches to the gesture detector and collapses the views on UP/CANCEL
public final class ViewTouchListener implements View.OnTouchListener {
    public final MyAlarmNotifActivity activity;
    public final View[] touchViews;
    public final GestureDetector gestureDetector;

    public ViewTouchListener(MyAlarmNotifActivity activity, View[] touchViews, GestureDetector gestureDetector) {
        this.activity = activity;
        this.touchViews = touchViews;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activity.collapseViews(touchViews);
                break;
            }
            default: {
                // Down, move and other actions go only to the detector; up and cancel never reach
                // it.
                gestureDetector.onTouchEvent(event);
                break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
