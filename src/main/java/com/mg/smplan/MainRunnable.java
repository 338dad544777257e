/*
 * Deferred MainActivity UI step chosen by mode. Mode 0 sets the toolbar title to the current
 * categoryName in the given color, and any other mode calls showCategory with that color. Mode is
 * the third constructor argument and color the second.
 */
package com.mg.smplan;

public final class MainRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final int color;

    public MainRunnable(MainActivity mainActivity, int i, int i2) {
        this.mode = i2;
        this.activity = mainActivity;
        this.color = i;
    }

    @Override
    public final void run() {
        int i = this.color;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                // categoryName is read when the runnable runs, not when it is created.
                mainActivity.toolbar.setTitle(mainActivity.categoryName);
                mainActivity.toolbar.setTitleTextColor(i);
                break;
            default:
                mainActivity.showCategory(i);
                break;
        }
    }
}
