/*
 * When an ad loads while the main activity uses its list layout, and targetCategory differs from
 * the activity's pendingAction, the listener stores it as pendingAction. It then replaces the list
 * adapter with a new one built from day names, with its offset set to the target, and restarts
 * loader 0 so the list reloads.
 */
package com.mg.smplan;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;

public final class MainAdListener extends AdListener {
    public final MainActivity activity;
    public final int targetCategory;

    public MainAdListener(MainActivity activity, int category) {
        this.activity = activity;
        this.targetCategory = category;
    }

    @Override
    public final void onAdLoaded() {
        MainActivity activity = this.activity;
        if (activity.isListLayout) {
            int pending = activity.pendingAction;
            int next = this.targetCategory;
            if (next != pending) {
                activity.pendingAction = next;
                activity.listView.setAdapter(null);
                activity.listAdapter = null;
                ArrayList items = TaskUtils.getDayNames(activity);
                CategoryArrayAdapter catAdapter = new CategoryArrayAdapter(activity, items);
                activity.listAdapter = catAdapter;
                catAdapter.extraOffset = next;
                activity.listView.setAdapter(catAdapter);
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, activity);
            }
        }
        super.onAdLoaded();
    }
}
