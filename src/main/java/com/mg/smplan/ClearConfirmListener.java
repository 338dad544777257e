package com.mg.smplan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Clear button of TaskUtils.showConfirmDialog: asks once more, with the same title and message,
 * before the action of the given type runs on the rows matching where.
 */
public final class ClearConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final PickerCallback callback;
    public final int type;
    public final String title;
    public final String message;
    public final String where;

    public ClearConfirmListener(Activity activity, PickerCallback callback, int type, String title, String message, String where) {
        this.activity = activity;
        this.callback = callback;
        this.type = type;
        this.title = title;
        this.message = message;
        this.where = where;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TaskUtils.showActionDialog(activity, callback, type, title, null, message, where, false);
    }
}
