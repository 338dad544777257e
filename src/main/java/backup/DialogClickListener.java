/*
 * Dialog button listener that only dismisses its dialog. Every kind and every button, as given by
 * which, take this same path.
 */
package backup;

import android.content.DialogInterface;

/**
 * Button listener of simple dialogs whose button only closes them. kind tells which dialog it
 * serves: 1 the exact-alarm request (cancel), 2 the missed-alarm list (cancel), 3 the missed-alarm
 * list (OK), 4 the delete-list-items choice (cancel), 5 the discard-task question (cancel).
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
