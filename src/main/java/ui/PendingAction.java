/*
 * AppCompatDialog subclass with no behaviour of its own; the constructor only passes the context
 * on.
 */
package ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/**
 * Progress dialog kept by the main screen (MainActivity.pendingDialog) while a pending action
 * runs; ActionCompleteCallback dismisses it when the action has completed.
 */
public class PendingAction extends AppCompatDialog {

    public PendingAction(Context context) {
        super(context);
    }
}
