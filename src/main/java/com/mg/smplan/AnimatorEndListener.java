/*
 * Keeps one animator set looping. Start clears the cancelled flag and cancel sets it. End restarts
 * the set only while the activity's isAnimating flag holds.
 */
package com.mg.smplan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Starts the alarm screen's ripples again each time they end, while the screen is animating. A
 * cancelled run is not restarted.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final MyAlarmNotifActivity activity;
    public boolean cancelled = false;

    public AnimatorEndListener(MyAlarmNotifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset on every start, so a cancel blocks only the restart of the run it interrupted.
        cancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Animator calls onAnimationCancel before onAnimationEnd, so this flag is already set when
        // the end check runs.
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled && activity.isAnimating) {
            activity.animatorSet.start();
        }
    }
}
