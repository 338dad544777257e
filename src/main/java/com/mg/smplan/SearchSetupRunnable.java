/*
 * Two-step search setup for BaseActivitySearchable. Mode 0 asks the system SearchManager for the
 * activity's SearchableInfo and stores it. Only if that info is found does it run mode 1 on the UI
 * thread, which invalidates the options menu so it is recreated.
 */
package com.mg.smplan;

import android.app.SearchManager;
import android.app.SearchableInfo;

public final class SearchSetupRunnable implements Runnable {
    public final int mode;
    public final BaseActivitySearchable activity;

    public SearchSetupRunnable(BaseActivitySearchable baseActivitySearchable, int i) {
        this.mode = i;
        this.activity = baseActivitySearchable;
    }

    @Override
    public final void run() {
        BaseActivitySearchable baseActivitySearchable = this.activity;
        switch (mode) {
            case 0:
                SearchManager searchManager = (SearchManager) baseActivitySearchable.getSystemService("search");
                if (searchManager != null) {
                    SearchableInfo searchableInfo = searchManager.getSearchableInfo(baseActivitySearchable.getComponentName());
                    if (searchableInfo != null) {
                        baseActivitySearchable.searchableInfo = searchableInfo;
                        // runOnUiThread runs this at once when already on the UI thread and posts
                        // it otherwise.
                        baseActivitySearchable.runOnUiThread(new SearchSetupRunnable(baseActivitySearchable, 1));
                        break;
                    }
                }
                break;
            default:
                baseActivitySearchable.invalidateOptionsMenu();
                break;
        }
    }
}
