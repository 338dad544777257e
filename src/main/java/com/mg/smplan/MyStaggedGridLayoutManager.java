package com.mg.smplan;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * StaggeredGridLayoutManager with two RecyclerView hooks fixed to true and false.
 */
public class MyStaggedGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggedGridLayoutManager(int spanCount) { super(spanCount); }
    @Override public final boolean D0() { return true; }
    @Override public final boolean K() { return false; }
}
