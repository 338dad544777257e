/*
 * Dialog click listener for NewTaskActivity, acting on kind only: kind 0 calls completeTask, and
 * any other kind clears the result with setResultTask(null) and finishes the activity with its
 * exit transition.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class NewTaskDialogHandler implements DialogInterface.OnClickListener{
    public final NewTaskActivity activity;

    public final int kind;

    public NewTaskDialogHandler(NewTaskActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                NewTaskActivity activity = this.activity;
                int mode = NewTaskActivity.DEFAULT_MODE;
                activity.completeTask();
                break;
            }
            default: {
                NewTaskActivity activity0 = this.activity;
                int mode0 = NewTaskActivity.DEFAULT_MODE;
                activity0.setResultTask(null);
                androidx.core.app.ActivityCompat.finishAfterTransition(activity0);
                break;
            }
        }
    }
}
