package com.mg.smplan;

/**
 * Answer of the action dialog that deletes a list holding items: once the items are deleted,
 * the list is deleted.
 * hasItems tells that rows still refer to the list.
 */
public final class DeleteCategoryCallback implements PickerCallback {
    public final CatListActivity activity;
    public final int catId;
    public final boolean hasItems;

    public DeleteCategoryCallback(CatListActivity activity, int catId, boolean hasItems) {
        this.activity = activity;
        this.catId = catId;
        this.hasItems = hasItems;
    }

    @Override
    public final void onConfirmed() {
    }

    @Override
    public final void onDismissed() {
    }

    @Override
    public final void onReset() {
        // Called once the list's items are deleted.
        activity.deleteCategory(catId);
    }

    @Override
    public final void onCanceled() {
    }
}
