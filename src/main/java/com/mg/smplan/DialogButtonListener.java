/*
 * Turns a dialog button press into a PickerCallback call: t 0 confirms, any other t cancels. The
 * which argument is ignored, and a null callback still dismisses the dialog.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener{
    public final int t;
    public final PickerCallback callback;

    public DialogButtonListener(PickerCallback intent, int t){
        super();
        this.t = t;
        this.callback = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirm notifies before dismissing, while cancel dismisses first and then notifies.
        switch (t){
            case 0:
                if (callback != null) {
                    callback.onConfirmed();
                }
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                if (callback != null) {
                    callback.onCanceled();
                }
        }
    }
}
