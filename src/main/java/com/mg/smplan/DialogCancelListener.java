package com.mg.smplan;

import android.content.DialogInterface;

/**
 * Cancel (back key or touch outside) of a TaskUtils dialog. Kind 3: tells the callback the dialog
 * was cancelled.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final PickerCallback callback;
    public final int kind;

    public DialogCancelListener(PickerCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onCanceled();
        }
    }
}
