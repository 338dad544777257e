/*
 * Rebuilds the editor's repeat state after a weekday click, in a fixed order: read the repeat tag
 * from the boxes, clear the done check, mark a repeat update as pending, then apply it.
 */
package com.mg.smplan;

import android.view.View;

/**
 * Click on one of the editor's weekday boxes (kind 7): the checked days become the repeat string
 * and the next occurrence is recomputed. With no day left the repeat row is cleared.
 */
public final class WeekdayClickListener implements View.OnClickListener {
    public final NewTaskActivity activity;
    public final int kind;

    public WeekdayClickListener(NewTaskActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        NewTaskActivity activity = this.activity;
        activity.repeatString = activity.getRepeatTag();
        activity.clearDoneCheck();
        // The pending flag is set just before applyRepeatChange is called.
        activity.pendingRepeatUpdate = true;
        activity.applyRepeatChange();
        // The check runs after the change is applied, so unchecking the last box also resets the
        // repeat rule.
        if (activity.repeatString.isEmpty()) {
            activity.updateRepeatRule("");
        }
    }
}
