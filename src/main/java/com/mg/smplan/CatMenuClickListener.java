/*
 * Handles one category row's overflow menu and its picker callbacks in the category list. Change
 * colour and rename both open AddCategoryDialog on the row's Uri. Delete shows a plain
 * confirmation when the row counts nothing, and otherwise an action dialog built from related-item
 * counts. Delete items asks which group to remove only when both groups are non-empty. Counts come
 * from the Integer tags on holder.itemView and holder.countView. The callback is cast to
 * CatListActivity wherever it is used.
 */
package com.mg.smplan;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;

import backup.DialogClickListener;

public final class CatMenuClickListener implements PickerCallback, ActionMenuView.OnMenuItemClickListener {

    public final TaskViewHolder holder;
    public final View view;
    public final TaskActionCallback callback;

    public CatMenuClickListener(TaskViewHolder holder, View view, TaskActionCallback callback) {
        this.holder = holder;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onConfirmed() {
    }

    @Override
    public void onDismissed() {

    }

    /**
     * Disables the category in storage first. Any exception from notifying the activity is
     * swallowed, so the stored change stands either way.
     */
    @Override
    public void onReset() {
        Context context = view.getContext();
        long catId = holder.getItemId();
        TaskUtils.setCategoryEnabled(0, catId, context);
        if (callback != null) {
            try {
                ((CatListActivity) callback).disableCategory((int) catId);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCanceled() {
        // Sets the row's switch back to checked.
        holder.completeSwitch.setChecked(true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.change_color) {
            // A position of -1 means the holder is not bound to an adapter position, so the item
            // is ignored.
            int position = holder.getAdapterPosition();
            if (position != -1) {
                CatListActivity catListActivity = (CatListActivity) callback;
                BaseActivity.showAddCategoryDialog(catListActivity, AppContProvider.categoryUri(holder.getItemId()), null, 0);
            }
            return false;
        } else if (itemId == R.id.delete) {
            int position = holder.getAdapterPosition();
            if (position != -1) {
                // Here itemView's tag must be set, because it is unboxed without the null check
                // used for the count tag.
                int completed = (Integer) holder.itemView.getTag();
                int active = holder.countView.getTag() == null ? 0 : (Integer) holder.countView.getTag();
                int total = completed + active;
                String title = holder.titleView.getText() + "";
                CatListActivity catListActivity = (CatListActivity) callback;
                final int catId = (int) catListActivity.categoryAdapter.getItemId(position);
                // Deleting the category the list was opened with sets resultCatId to -2 and resets
                // the repository defaults, ignoring an IllegalStateException.
                if (catId == catListActivity.initialCatId) {
                    catListActivity.resultCatId = -2;
                    try {
                        SmPlanApp.instance.getRepository().ensureDefaults(MainActivity.filterMode, catListActivity.resultCatId);
                    } catch (IllegalStateException ignored) {
                    }
                }
                // An empty category gets a plain confirmation with CatConfirmClickListener. Its
                // positive button is tinted only after show(), because before that getButton
                // returns null.
                if (total == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(catListActivity);
                    builder.setTitle(title);
                    builder.setMessage(2131886215);
                    CatConfirmClickListener positiveListener = new CatConfirmClickListener(catListActivity, catId);
                    builder.setPositiveButton(2131886196, positiveListener);
                    DialogClickListener negativeListener = new DialogClickListener(4);
                    builder.setNegativeButton(2131886163, negativeListener);
                    builder.setCancelable(true);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(catListActivity.getColor(2131099711));
                } else {
                    // A non-empty category gets an action dialog whose message embeds the total,
                    // for example "…(7)…". The callback is told whether related items exist, and
                    // the condition is "category =" plus the id.
                    int relCount = CatListActivity.countCategoryItems(catListActivity, catId);
                    TaskUtils.showActionDialog(catListActivity,
                            new DeleteCategoryCallback(catListActivity, catId, relCount > 0),
                            0,
                            title,
                            null,
                            catListActivity.getString(2131886384) + "(" + total + ")" + catListActivity.getString(2131886628),
                            "category =" + catId,
                            false);
                }
            }
            return false;
        } else if (itemId == R.id.rename) {
            int position = holder.getAdapterPosition();
            if (position != -1) {
                String name = holder.tag;
                CatListActivity catListActivity = (CatListActivity) callback;
                // Renaming edits this row, like change_color.
                BaseActivity.showAddCategoryDialog(catListActivity, AppContProvider.categoryUri(holder.getItemId()), null, 0);
            }
            return false;
        } else if (itemId == R.id.delete_items) {
            int position = holder.getAdapterPosition();
            if (position != -1) {
                int completed = holder.itemView.getTag() == null ? 0 : (Integer) holder.itemView.getTag();
                int active = holder.countView.getTag() == null ? 0 : (Integer) holder.countView.getTag();
                // The choice dialog appears only when both groups are non-empty. Otherwise the
                // delete is confirmed directly with the summed count and no extra condition.
                boolean showChoice = completed > 0 && active > 0;
                CharSequence[] choices = new CharSequence[]{
                        view.getContext().getString(2131886080) + ": " + completed,
                        holder.countView.getContext().getString(2131886085) + holder.countView.getText().toString().replace("+", "")
                };
                if (showChoice) {
                    // Starts with both groups ticked and is shared with the listener that records
                    // ticks and the handler that reads them.
                    final boolean[] checked = new boolean[]{true, true};
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(), 2131951651);
                    builder.setMultiChoiceItems(choices, checked, new CheckedItemsListener(checked));
                    builder.setTitle(2131886603);
                    builder.setPositiveButton(2131886603,
                            new ApplyFilterClickListener(this, choices, checked, callback, position));
                    builder.setCancelable(true);
                    builder.create().show();
                } else {
                    String title = holder.titleView.getText().toString();
                    String filter = choices[0] + "\n" + choices[1];
                    ((CatListActivity) callback).confirmDelete(position, title, active + completed, filter, "");
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same as the first constructor, with the callback and view parameters in the other order.
     */
    public CatMenuClickListener(TaskViewHolder holder, TaskActionCallback callback, View view) {
        this.holder = holder;
        this.callback = callback;
        this.view = view;
    }
}
