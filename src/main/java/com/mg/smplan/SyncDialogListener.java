/*
 * Dialog listener that, on any button, opens a TaskUtils action dialog over tasks whose _sync_id
 * is among the non-empty _ds_id values in dl_f_sync. It passes an AlarmTaskState built from the
 * activity and flag, and the label as a SpannableString.
 */
package com.mg.smplan;

import android.content.DialogInterface;
import android.text.SpannableString;

import tasks.AlarmTaskState;

public final class SyncDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean flag;
    public final String key;
    public final String label;

    public SyncDialogListener(MainActivity mainActivity, boolean z, String str, String str2) {
        this.activity = mainActivity;
        this.flag = z;
        this.key = str;
        this.label = str2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity mainActivity = this.activity;
        AlarmTaskState alarmTaskState = new AlarmTaskState(mainActivity, this.flag);
        SpannableString spannableString = new SpannableString(this.label);
        // The selection is raw SQL. ifnull maps a NULL _ds_id to an empty string, so those rows
        // are dropped by the != '' test.
        TaskUtils.showActionDialog(mainActivity, alarmTaskState, 0, this.key, spannableString, " ", "todo._sync_id in (  select distinct  ifnull(_ds_id ,'') FROM dl_f_sync WHERE ifnull(_ds_id ,'')!='') ", false);
    }
}
