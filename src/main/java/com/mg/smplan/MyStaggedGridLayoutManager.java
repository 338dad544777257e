/*
 * Vertical staggered grid that allows predictive item animations and turns off RecyclerView
 * auto-measurement, so measuring goes through the layout manager's onMeasure.
 */
package com.mg.smplan;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MyStaggedGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggedGridLayoutManager(int spanCount) { super(spanCount, VERTICAL); }
    @Override public final boolean supportsPredictiveItemAnimations() { return true; }
    @Override public final boolean isAutoMeasureEnabled() { return false; }
}
