/*
 * Positive-button handler of the delete-items choice dialog. It turns the ticked groups into a
 * count, a label and an extra SQL condition, then hands them to CatListActivity.confirmDelete. The
 * checks array is the same one CheckedItemsListener updates, so it holds the user's final ticks.
 */
package com.mg.smplan;

import android.content.DialogInterface;

public final class ApplyFilterClickListener implements DialogInterface.OnClickListener {
    public final CharSequence[] labels;
    public final boolean[] checks;
    public final TaskActionCallback callback;
    public final int catId;
    public final CatMenuClickListener menu;

    public ApplyFilterClickListener(CatMenuClickListener menu, CharSequence[] labels, boolean[] checks, TaskActionCallback callback, int catId) {
        this.menu = menu;
        this.labels = labels;
        this.checks = checks;
        this.callback = callback;
        this.catId = catId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CatMenuClickListener fence = menu;
        // Default label joining both groups, kept when both or neither are ticked.
        String filter = labels[0] + "\n" + labels[1];
        TaskViewHolder holder = fence.holder;
        // The starting total is the first group's count; it becomes 0 when neither group is ticked.
        int total = (int) holder.itemView.getTag();
        // A missing count tag counts as 0. With tags 4 and 3, both ticked gives 7, only the first
        // gives 4 with " and _st=0", and only the second gives 3 with " and _st=1".
        int other = holder.countView.getTag() == null ? 0 : (Integer) holder.countView.getTag();
        String where = "";
        if (!checks[0] && !checks[1]) {
            total = 0;
        } else if (checks[0] && checks[1]) {
            total += other;
        } else {
            // only one group chosen: restrict the deletion by state
            if (checks[0]) {
                filter = labels[0] + "";
                where = " and _st=0";
            } else {
                filter = labels[1] + "";
                total = other;
                where = " and _st=1";
            }
        }
        CharSequence title = holder.titleView.getText();
        ((CatListActivity) callback).confirmDelete(catId, title + "", total, filter, where);
    }
}
