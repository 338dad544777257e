/*
 * Dialog listener that passes the flag fixed at construction to MainActivity.clearSyncState
 * whenever a button it is set on is clicked, whichever button that is.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final boolean flag;

    public ConfirmClickListener3(MainActivity mainActivity, boolean z) {
        this.activity = mainActivity;
        this.flag = z;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.clearSyncState(this.flag);
    }
}
