/*
 * Base for activities with a toolbar search view: subclasses supply the menu item id and react to
 * query changes, opening and closing. The shared SearchView is configured each time the options
 * menu is built.
 */
package com.mg.smplan;

import android.app.SearchableInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

public abstract class BaseActivitySearchable extends BaseActivity {
	public static final int DEFAULT_ID = 0;

	public SearchableInfo searchableInfo;
	public MenuItem       searchMenuItem;

	public abstract int getSearchLayoutId();

	public abstract int getSearchMenuItemId();

	public abstract void onSearchQueryChanged(String searchText);

	public abstract void onSearchClosed();

	public abstract void onSearchOpened();

	@Override
	public void onCreate(Bundle pBundle) {
		super.onCreate(pBundle);

		// SearchSetupRunnable runs on a new thread, so onCreate returns without waiting for it.
		Thread thread = new Thread(new SearchSetupRunnable(this, 0));
		thread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu) {
		searchMenuItem = pMenu.findItem(getSearchMenuItemId());
		MenuItem searchItem = pMenu.findItem(getSearchMenuItemId());
		SearchView searchView = (SearchView) searchItem.getActionView();

		// Without an action view there is no search, and returning false keeps the menu from being
		// shown.
		if (searchView == null) {
			return false;
		}

		if (searchableInfo != null) {
			searchView.setSearchableInfo(searchableInfo);
		}

		searchView.setIconified(true);
		searchView.setIconifiedByDefault(true);
		searchView.setIconified(true);
		// A very large maximum width lets the expanded search view grow as wide as the toolbar
		// allows.
		searchView.setMaxWidth(10000);
		searchView.setOnSearchClickListener(new ActivityClickListener(this, 5));
		searchView.setOnQueryTextListener(new PrefsHelper(this, searchView));
		searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this, pMenu, searchView));

		return true;
	}

}
