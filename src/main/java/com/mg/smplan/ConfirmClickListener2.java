/*
 * Dialog click listener that opens a follow-up action dialog for a task row, whichever button was
 * pressed. It hands the stored holder, anchor view and host to a new CatMenuClickListener and
 * forwards the stored title and message unchanged.
 */
package com.mg.smplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final TaskViewHolder owner;
    public final View anchorView;
    public final TaskActionCallback host;
    public final String title;
    public final String message;

    public ConfirmClickListener2(TaskViewHolder owner, View anchorView, TaskActionCallback host,
                                 String title, String message) {
        this.owner = owner;
        this.anchorView = anchorView;
        this.host = host;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        TaskViewHolder holder = this.owner;
        View anchor = this.anchorView;
        // The anchor view must belong to an Activity context, otherwise this cast throws
        // ClassCastException.
        Activity activity = (Activity) anchor.getContext();
        TaskUtils.showActionDialog(activity, new CatMenuClickListener(holder, anchor, this.host),
                8, anchor.getContext().getString(2131886331), (
                        android.text.SpannableString) null, this.title, this.message, false);
    }
}
