/*
 * Keeps the options menu in step with the search action view. On expand it hides the activity's
 * search menu group, expands the SearchView and calls onSearchOpened; collapse reverses each step.
 * A group id of -1 means there is no group to toggle. Returning true lets the item expand or
 * collapse.
 */
package com.mg.smplan;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public final class SearchExpandListener implements MenuItem.OnActionExpandListener {
    public final BaseActivitySearchable activity;
    public final Menu menu;
    public final SearchView searchView;

    public SearchExpandListener(BaseActivitySearchable baseActivitySearchable, Menu menu2, SearchView searchView2) {
        this.activity = baseActivitySearchable;
        this.menu = menu2;
        this.searchView = searchView2;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem menuItem) {
        BaseActivitySearchable baseActivitySearchable = this.activity;
        if (baseActivitySearchable.getSearchLayoutId() != -1) this.menu.setGroupVisible(baseActivitySearchable.getSearchLayoutId(), true);
        this.searchView.onActionViewCollapsed();
        baseActivitySearchable.onSearchClosed();
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem menuItem) {
        BaseActivitySearchable baseActivitySearchable = this.activity;
        if (baseActivitySearchable.getSearchLayoutId() != -1) this.menu.setGroupVisible(baseActivitySearchable.getSearchLayoutId(), false);
        this.searchView.onActionViewExpanded();
        baseActivitySearchable.onSearchOpened();
        return true;
    }
}
