package com.mg.smplan;

import android.view.View;

import app.tasks.ListPostRunnable;

/**
 * The lists (categories) in the main screen's drawer; picking one shows its tasks through the
 * host's CatFragmentListener.
 */
public class ListCategoryFragment extends BaseListFragment {

    @Override
    public CategoryCursorAdapter createAdapter() {
        return new ColoredTaskAdapter(this, colorPrimary, colorAccent);
    }

    @Override
    public void setupHeader(View view) {
    }

    @Override
    public void setupFooter(View view) {
    }

    @Override
    public void setupList() {
    }

    @Override
    public void onListShown() {
        // The list background takes the primary colour once it has been laid out.
        list.post(new ListPostRunnable(this, 14));
    }
}
