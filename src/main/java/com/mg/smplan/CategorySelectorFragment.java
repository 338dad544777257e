/*
 * Shows categories from a cursor in a recycler list and lets the user pick one, passing each pick
 * to the host listener through onCatSelected. restoreState reads the display flags, name filter
 * and starting category from a bundle. buildSelection turns the filter into a SQL LIKE clause, and
 * getSelection joins that clause with the enabled-category condition. Each loaded cursor goes
 * through swapCursor, which keeps the adapter's filter text, works out which row to highlight from
 * selectedCat and checkedPos, and updates the host activity's title when no rows match. An
 * optional header row, set up in setupHeader, is either a list-visit checkbox that selects the id
 * -3 or an add-list card that calls onCatsCleared.
 */
package com.mg.smplan;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.card.MaterialCardView;

import app.tasks.ListPostRunnable;
import callbacks.DelayedCallback;

public class CategorySelectorFragment extends BaseListFragment implements View.OnClickListener {
    /**
     * Name filter typed by the user; null or empty means no filter. It is also copied to the
     * adapter on each cursor swap.
     */
    public String categoryFilter = null;
    /**
     * SQL fragment built from categoryFilter by buildSelection; null when there is no filter.
     */
    public String selection = null;
    /**
     * Category id the picker starts on or last picked. -3 stands for the list-visit row, and the
     * default -2 is also the row id getSelection drops when noAllRow is set.
     */
    public int selectedCat = -2;
    public boolean noAllRow = false;
    public boolean showListVisit = false;
    public boolean showAddRow = false;
    public boolean showDlgBtn = true;
    public boolean newCatRow = false;
    /**
     * Checkbox of the list-visit header row, stored only by setupHeader when showListVisit is
     * true; null otherwise.
     */
    public CheckBox selectCheckBox = null;
    /**
     * Adapter position to highlight. A negative value makes swapCursor look it up from selectedCat
     * once rows arrive, and -3 marks the list-visit row.
     */
    public int checkedPos = -1;

    public final void onCreateHook() {
    }

    public final void buildSelection() {
        if (categoryFilter == null || categoryFilter.isEmpty()) {
            selection = null;
        } else {
            // Single quotes are doubled before the filter goes into the pattern, so a filter of
            // Bob's yields _n LIKE '%Bob''s%', a substring match on column _n.
            selection = "_n LIKE '%" + categoryFilter.replace("'", "''") + "%'";
        }
    }

    @Override
    public final CategoryCursorAdapter createAdapter() {
        return new ColoredTaskAdapter(this, colorPrimary, colorAccent);
    }

    @Override
    public final Uri getItemUri(long id) {
        if (noAllRow) {
            return Uri.withAppendedPath(AppContProvider.timeCatUri, "0");
        }
        return super.getItemUri(id);
    }

    @Override
    public final int getLayoutRes() {
        return 2131492953;
    }

    @Override
    public final int getRecyclerId() {
        return R.id.listView;
    }

    @Override
    public final String getSelection() {
        // Disabled categories (a null flag counts as enabled) are dropped, with the name filter if
        // one is set, and the "all lists" row when the picker is asked to leave it out.
        return ((selection == null || selection.isEmpty()) ? " IFNULL(_c_enbl,1)=1 " : " IFNULL(_c_enbl,1)=1 and " + selection) + (noAllRow ? " and _id!=-2" : "");
    }

    public final void onStartHook() {
    }

    public final void onDestroyHook() {
    }

    @Override
    public final void selectItem(int position, int viewId, String data) {
        // With the list-visit row shown, position -3 comes from that header row. It checks the box
        // and reports id -3 with position -1 and viewId 0, then returns before the adapter lookup
        // below. Any other pick unchecks the box first, so only one choice appears selected.
        if (showListVisit) {
            CheckBox selectCheckBox = this.selectCheckBox;
            if (selectCheckBox != null) {
                if (position == -3) {
                    this.adapter.setSelectedPosition(-3);
                    this.selectCheckBox.setChecked(true);
                    this.listener.onCatSelected(-3, -1, this.selectCheckBox.getText().toString(), 0);
                    this.selectedCat = -3;
                    this.checkedPos = -3;
                    return;
                }
                if (selectCheckBox.isChecked()) {
                    this.selectCheckBox.setChecked(false);
                }
            }
        }
        this.checkedPos = position;
        // The reported category id is the adapter's item id for the row, not the position.
        this.selectedCat = (int) this.adapter.getItemId(position);
        this.adapter.setSelectedPosition(position);
        this.listener.onCatSelected(this.selectedCat, position, data, viewId);
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor loadedData) {
        Cursor cursor = loadedData;
        swapCursor(cursor);
    }

    @Override
    public final void swapCursor(Cursor cursor) {
        ColoredTaskAdapter listAdapter = (ColoredTaskAdapter) this.adapter;
        // The filter is read before the swap and set on the adapter after it, so the adapter holds
        // the current filter text alongside the new rows.
        String prevFilterText = this.categoryFilter;
        listAdapter.swapCursor(cursor);
        listAdapter.filterText = prevFilterText;

        // A pending layout animation is applied on the first swap after it is set. It is then
        // cleared along with the slide animation, so later swaps do not replay it.
        LayoutAnimationController animation = this.layoutAnimation;
        if (animation != null) {
            this.list.setLayoutAnimation(animation);
            this.animate = false;
            this.layoutAnimation = null;
            this.slideAnimation = null;
        }

        // While a filter is set, the empty view is hidden and the highlight branches below are
        // skipped.
        if (this.categoryFilter != null) {
            View emptyView = this.emptyView;
            if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
                this.emptyView.setVisibility(View.GONE);
            }
        } else if (this.showDlgBtn || this.newCatRow) {
            CheckBox selectCheckBox = this.selectCheckBox;
            // The list row highlight is used unless the list-visit checkbox is showing and
            // checked. In that case the adapter is set to -3 instead.
            if (!this.showListVisit || selectCheckBox == null || !selectCheckBox.isChecked()) {
                // checkedPos is looked up from selectedCat only once rows exist and no position is
                // set yet. The last argument tells the lookup whether the all-lists row is
                // present.
                if (cursor.getCount() > 0 && this.checkedPos < 0) {
                    this.checkedPos = TaskUtils.findCategoryPosition(this.adapter, this.selectedCat, !this.noAllRow);
                }
                final CategoryCursorAdapter adapter = this.adapter;
                final int pos = this.checkedPos;
                // The adapter is updated, and a runnable is posted to the list, only when the
                // highlight moves to a different valid row.
                if (adapter.selectedPosition != pos && pos >= 0) {
                    adapter.setSelectedPosition(pos);
                    this.list.post(new ListPostRunnable(this, 13));
                }
            } else {
                this.adapter.setSelectedPosition(-3);
            }
        } else {
            // Without dialog button or new-category row, the row of the selected category id is
            // highlighted; a negative id (nothing picked yet) highlights none.
            this.adapter.setSelectedPosition(this.selectedCat < 0 ? this.selectedCat : TaskUtils.findCategoryPosition(this.adapter, this.selectedCat, !this.noAllRow));
        }

        // Any ExtendedCatListener host is cast to CatSelectorActivity. With no rows, its title
        // shows the no-categories message, with the filter text added on a second line and
        // highlighted when a filter is set. With rows, the title is hidden.
        CatFragmentListener host = this.listener;
        if (host != null && (host instanceof ExtendedCatListener)) {
            ExtendedCatListener extendedCatListener = (ExtendedCatListener) host;
            int count = cursor.getCount();
            if (count == 0) {
                CatSelectorActivity actContext = (CatSelectorActivity) extendedCatListener;
                actContext.titleView.setVisibility(View.VISIBLE);
                String filterText = this.categoryFilter;
                if (filterText != null && !filterText.isEmpty()) {
                    String noCatsMsg = actContext.getString(2131886482) + "\n" + filterText;
                    actContext.titleView.setText(TaskUtils.highlightSpan(ContextCompat.getColor(actContext, 2131099699), noCatsMsg, filterText));
                } else {
                    actContext.titleView.setText(2131886482);
                }
            } else {
                ((CatSelectorActivity) extendedCatListener).titleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void setupList() {
    }

    @Override
    public final void setupHeader(View view) {
        // With the dialog button, the header keeps only its top padding.
        if (this.showDlgBtn) {
            view.setPadding(0, view.getPaddingTop(), 0, 0);
        }
        ViewGroup cardLayout = view.findViewById(R.id.cardLayout);
        ViewGroup checkLayout = view.findViewById(R.id.checkLayout);
        if (this.showListVisit || this.showAddRow) {
            // The list's top padding moves to the header row: the list's top becomes 0 and the row
            // takes the old value, so the row sits where the list content used to start. The list
            // keeps its bottom padding only with the dialog button.
            int top = this.list.getPaddingTop();
            this.list.setPadding(this.list.getPaddingLeft(),
                    0,
                    this.list.getPaddingRight(),
                    this.showDlgBtn ? this.list.getPaddingBottom() : 0);
            // The list-visit row takes precedence when both flags are set. The tag set on each row
            // is what onClick uses to tell them apart.
            if (this.showListVisit) {
                cardLayout.setVisibility(View.GONE);
                CheckBox checkBox = (CheckBox) checkLayout.getChildAt(0);
                this.selectCheckBox = checkBox;
                // The box starts checked when the preselected category is the list-visit id -3.
                checkBox.setChecked(this.selectedCat == -3);
                checkLayout.setVisibility(View.VISIBLE);
                checkLayout.setTag(Integer.valueOf(3));
                checkLayout.setOnClickListener(this);
                checkLayout.setPadding(checkLayout.getPaddingLeft(), top, checkLayout.getPaddingRight(), checkLayout.getPaddingBottom());
                return;
            } else {
                checkLayout.setVisibility(View.GONE);
                // Content padding on the card is zeroed, so the add row lines up with the list.
                ((MaterialCardView) cardLayout).setContentPadding(0, 0, 0, 0);
                cardLayout.setVisibility(View.VISIBLE);
                cardLayout.setTag(Integer.valueOf(2));
                cardLayout.setOnClickListener(this);
                cardLayout.setPadding(cardLayout.getPaddingLeft(), top, cardLayout.getPaddingRight(), cardLayout.getPaddingBottom());
                return;
            }
        } else {
            checkLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setupFooter(View view) {
        // The scroll callback is added only when there is an empty view.
        if (this.emptyView != null) {
            this.list.addOnScrollListener(new DelayedCallback(this, 2));
        }
    }

    /**
     * Both checks return false when there is no empty view, so they are not exact opposites.
     */
    public final boolean isEmptyViewHidden() {
        View emptyView = this.emptyView;
        return emptyView != null && emptyView.getVisibility() != View.VISIBLE;
    }

    public final boolean isEmptyViewShown() {
        View emptyView = this.emptyView;
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void restoreState(Bundle bundle) {
        if (bundle != null) {
            // Each flag is true only when its key is present and set to true, so a missing key
            // resets it to false. selectedCat keeps its current value when its key is absent.
            if (bundle.containsKey("com.mg.smplan.arg_cat_wr")) {
                this.categoryFilter = bundle.getString("com.mg.smplan.arg_cat_wr");
                // The selection is rebuilt at once, so it matches the restored filter.
                buildSelection();
            }
            this.showDlgBtn = bundle.containsKey("com.mg.smplan.arg_no_dlg_btn")
                    && bundle.getBoolean("com.mg.smplan.arg_no_dlg_btn");
            this.newCatRow = bundle.containsKey("com.mg.smplan.arg_nw_ct")
                    && bundle.getBoolean("com.mg.smplan.arg_nw_ct");
            this.showListVisit = bundle.containsKey("com.mg.smplan.arg_shw_lst_vst")
                    && bundle.getBoolean("com.mg.smplan.arg_shw_lst_vst");
            this.showAddRow = bundle.containsKey("com.mg.smplan.arg_shw_add_lst_row")
                    && bundle.getBoolean("com.mg.smplan.arg_shw_add_lst_row");
            this.noAllRow = bundle.containsKey("com.mg.smplan.arg_no_all_lst_row")
                    && bundle.getBoolean("com.mg.smplan.arg_no_all_lst_row");
            if (bundle.containsKey("com.mg.smplan.arg_sel_cat")) {
                this.selectedCat = bundle.getInt("com.mg.smplan.arg_sel_cat");
            }
        }
        // Animation is turned off in every case, even with a null bundle.
        this.animate = false;
    }

    /**
     * Header row taps: tag 3 is the list-visit row, tag 2 the add-list card.
     */
    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        if (Integer.valueOf(3).equals(tag)) {
            // The tag 3 row is only set up when setupHeader also stores selectCheckBox, so its
            // text is available here. The pick then goes through selectItem like a list row.
            selectItem(-3, 0, this.selectCheckBox.getText().toString());
        } else if (Integer.valueOf(2).equals(tag) && this.listener != null) {
            this.listener.onCatsCleared();
        }
    }

    /**
     * Called before the loader restarts with a new filter: the rows of the old filter are
     * dropped and the selection is rebuilt from categoryFilter.
     */
    public final void resetList() {
        buildSelection();
        this.adapter.swapCursor(null);
        this.adapter.notifyDataSetChanged();
    }

}
