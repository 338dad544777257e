/*
 * Cancel listener that does nothing on cancel beyond reading a static field.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        int st = BaseActivity.notifPromptState;
    }
}
