/*
 * Deferred MainActivity UI step. Mode 0 sets the swipe-refresh spinner to flag; any other mode
 * sets the drawer lock.
 */
package com.mg.smplan;

public final class MainUiRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final boolean flag;

    public MainUiRunnable(MainActivity mainActivity, boolean z, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.flag = z;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.activity.swipeRefresh.setRefreshing(flag);
                break;
            default:
                // The lock mode is 3, LOCK_MODE_UNDEFINED, only when flag is true and
                // statusBarShown is false. Otherwise it is 1, LOCK_MODE_LOCKED_CLOSED.
                this.activity.drawerLayout.setDrawerLockMode(!TaskUtils.statusBarShown && this.flag ? 3 : 1);
                break;
        }
    }
}
