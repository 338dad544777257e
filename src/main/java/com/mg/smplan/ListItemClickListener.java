/*
 * Handles clicks in an AdapterView by passing the current category id and the clicked row index to
 * MainActivity.setFilterMode, then refreshing the activity's list adapter.
 */
package com.mg.smplan;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;

    public ListItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, final int n, final long n2) {
        final int filterMode = MainActivity.filterMode;
        final MainActivity activity = this.activity;
        activity.setFilterMode(activity.getCurrentCategoryId(), n);
        activity.listAdapter.notifyDataSetChanged();
        final PrefsHelper helper = SmPlanApp.instance.getRepository();
        final int i = MainActivity.filterMode;
        if (helper.getStoredCount() < 0) {
            // Saves the filter mode as it stands after setFilterMode. A negative mode is saved as
            // 0, e.g. -1 becomes 0, and 4 stays 4.
            helper.saveFilterMode((i <= 0) ? 0 : i);
        }
    }
}
