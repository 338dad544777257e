/*
 * Button listener shared by two prompts: kind 0 dismisses the dialog and opens alarm settings, and
 * any other kind dismisses it and opens notification settings.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public final int kind;

    public DialogClickHandler2(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface p, int id) {
        if (kind != 0) {
            int st = BaseActivity.notifPromptState;
            activity.getClass();
            // The dialog is dismissed before the activity leaves for the settings screen; the
            // which argument is ignored.
            p.dismiss();
            activity.openNotificationSettings();
        } else {
            int st = BaseActivity.notifPromptState;
            activity.getClass();
            p.dismiss();
            activity.openAlarmSettings();
        }
    }
}
