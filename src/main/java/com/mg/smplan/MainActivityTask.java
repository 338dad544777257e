/*
 * Runs one deferred MainActivity UI step chosen by kind, so several posted actions share one
 * Runnable. Kind 4 chains into kind 5, which falls to the default drawer update.
 */
package com.mg.smplan;

import android.transition.TransitionManager;
import android.view.ViewGroup;

public final class MainActivityTask implements Runnable{
    public final int kind;

    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int type) {
        this.kind = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                // Starting the transition on the container's parent before refreshLayout animates
                // the changes the refresh makes.
                TransitionManager.beginDelayedTransition((ViewGroup) activity.tasksContainer.getParent());
                activity.refreshLayout();
                break;
            }
            case 1: {
                activity.undoSnackbar.show();
                break;
            }
            case 2: {
                int st = MainActivity.filterMode;
                activity.getClass();
                TaskUtils.hideKeyboard(activity);
                break;
            }
            case 3: {
                int st = MainActivity.filterMode;
                // The popup is stored on the activity before it is shown.
                activity.popupMenu = activity.buildFilterPopup();
                activity.showPopupWindow(activity.popupMenu);
                break;
            }
            case 4: {
                if (!TaskUtils.statusBarShown) {
                    int st = MainActivity.filterMode;
                    // The category id is read before popCategoryStack, then reopened with the
                    // current color and name.
                    int catId = activity.getCurrentCategoryId();
                    activity.popCategoryStack();
                    String name = activity.categoryName;
                    activity.openCategoryFragment(catId, activity.categoryColor, name);
                }
                // Runs whether or not the category was reopened: kind 5 reaches the default branch
                // 250 ms later.
                activity.drawerLayout.postDelayed(new MainActivityTask(activity, 5), 250L);
                break;
            }
            default: {
                // Any kind other than 0 to 4 ends here.
                activity.drawerLayout.update();
                break;
            }
        }
    }
}
