/*
 * Callbacks a host implements to learn of category clears, refreshes, selections and position
 * changes.
 */
package com.mg.smplan;

public interface CatFragmentListener {

    void onCatsCleared();

    void onRefresh();

    void onCatSelected(int catType, int position, String name, int color);

    void onPositionChanged(int position);
}
