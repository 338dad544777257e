/*
 * Starts multi-select on a long press of a task row and toggles that row's selection.
 */
package com.mg.smplan;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ListAdapter adapterHolder;
    public final TaskListFragment fragment;

    public ItemLongClickListener(ListAdapter adapterHolder, TaskListFragment fragment) {
        this.adapterHolder = adapterHolder;
        this.fragment = fragment;
    }

    /**
     * An adapter position of -1 means the row is not bound, so the press is not consumed. The
     * selection state is read before the action mode starts, and that prior state is what
     * toggleSelection receives. The action mode is created only once, and returning true consumes
     * the press.
     */
    @Override
    public final boolean onLongClick(View v) {
        ListAdapter a = adapterHolder;
        int pos = a.getAdapterPosition();
        if (pos == -1) return false;
        boolean currentSelection = a.isSelected;
        if (fragment.actionMode == null) {
            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) fragment.requireActivity();
            fragment.actionMode = activity.getDelegate().startSupportActionMode(fragment.viewHelper);
        }

        fragment.toggleSelection(pos, currentSelection);
        return true;
    }
}
