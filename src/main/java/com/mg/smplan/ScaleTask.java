/*
 * Runnable posted to the alarm activity to carry out a step. Step 0 animates the ring view's X and
 * Y scale together from currentScale to scale and then records scale as the new current value; any
 * other step dismisses the alarm.
 */
package com.mg.smplan;

import android.animation.ObjectAnimator;

public final class ScaleTask implements Runnable {
    public final int step;
    public final MyAlarmNotifActivity activity;

    public ScaleTask(MyAlarmNotifActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MyAlarmNotifActivity activity = this.activity;
        switch (this.step) {
            case    0:{
                // No delay, so the animation starts as soon as the task runs.
                activity.idleAnimatorSet.setStartDelay(0L);
                activity.idleAnimatorSet.play(ObjectAnimator.ofFloat(activity.ringView, "scaleX", new float[]{activity.currentScale, activity.scale})).with(ObjectAnimator.ofFloat(activity.ringView, "scaleY", new float[]{activity.currentScale, activity.scale}));
                activity.idleAnimatorSet.start();
                // Recorded right after starting, so the next run begins from this target; for
                // example, 1.0 to 1.1 now, then from 1.1.
                activity.currentScale = activity.scale;
                break;
            }
            default:{
                activity.dismissAlarm();
            }
        }
    }
}
