/*
 * Runs when a value is picked in MainActivity's pending-action flow. It dismisses and clears the
 * activity's pending dialog and, when hasResult is set, opens the category given at construction.
 * It then shows a short toast built from pendingPosition, resets that to 0 and refreshes widgets.
 * With search active and a search menu item present, the category is opened through a
 * MainActivityRunnable posted to a Handler after search collapses, not directly.
 */
package com.mg.smplan;

import android.os.Handler;
import android.widget.Toast;

import ui.PendingAction;

public final class ActionCompleteCallback implements OnValueListener {
    public final MainActivity activity;
    public final boolean hasResult;
    public final int taskId;
    public final String title;
    public final int count;

    public ActionCompleteCallback(MainActivity mainActivity, boolean z, int i, String str, int i2) {
        this.activity = mainActivity;
        this.hasResult = z;
        this.taskId = i;
        this.title = str;
        this.count = i2;
    }

    @Override
    public final void onValueSelected(int i) {
        MainActivity mainActivity = this.activity;
        PendingAction pendingAction = mainActivity.pendingDialog;
        if (pendingAction != null) pendingAction.dismiss();
        // Cleared after dismissal so the activity keeps no reference to the closed dialog.
        mainActivity.pendingDialog = null;
        if (this.hasResult) {
            boolean z = mainActivity.searchActive;
            int i2 = this.taskId;
            String str = this.title;
            int i3 = this.count;
            if (!z || mainActivity.searchMenuItem == null) mainActivity.openCategoryFragment(i2, i3, str);
            else {
                try {
                    // An IllegalStateException from ensureDefaults is swallowed, so collapsing
                    // search and opening the category still happen.
                    SmPlanApp.instance.getRepository().ensureDefaults(MainActivity.filterMode, i2);
                } catch (IllegalStateException e) {}
                mainActivity.searchMenuItem.collapseActionView();
                // Posting defers opening until the collapse call has returned, on a later pass of
                // the current thread's message queue.
                new Handler().post(new MainActivityRunnable(mainActivity, i2, str, i3));
            }
        }
        // pendingPosition is read here before the reset below, so the toast shows this action's
        // count.
        Toast.makeText(mainActivity, mainActivity.getString(2131886629, Integer.valueOf(mainActivity.pendingPosition)), 0).show();
        mainActivity.pendingPosition = 0;
        TaskUtils.updateWidgets(-1, mainActivity, false);
    }
}
