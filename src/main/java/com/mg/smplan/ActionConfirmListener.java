package com.mg.smplan;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Positive button of TaskUtils.showActionDialog: runs the bulk action of the given type on the
 * rows matching where (AlarmCleanupTask -> TaskUtils.processAlarms, then the follow-up update or
 * delete), then tells the callback.
 */
public final class ActionConfirmListener implements DialogInterface.OnClickListener {
    public final PickerCallback callback;
    public final Activity activity;
    public final boolean needsPermission;
    public final int type;
    public final String where;

    public ActionConfirmListener(PickerCallback callback, Activity activity, boolean needsPermission, int type, String where) {
        this.callback = callback;
        this.activity = activity;
        this.needsPermission = needsPermission;
        this.type = type;
        this.where = where;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new AlarmCleanupTask(activity.getApplicationContext(), new AlarmCleanupState(activity, type, where, true, callback), where).execute(type);
        dialog.dismiss();
        if (callback != null) {
            callback.onConfirmed();
        }
    }
}
