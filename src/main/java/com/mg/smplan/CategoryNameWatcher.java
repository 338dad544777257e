package com.mg.smplan;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches the list name of AddCategoryDialog once the "name exists" hint is shown: an edit hides
 * the hint and the card of the existing list.
 */
public final class CategoryNameWatcher implements TextWatcher {
    public final AddCategoryDialog dialog;

    public CategoryNameWatcher(AddCategoryDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        dialog.hintText.setVisibility(View.GONE);
        dialog.resultCard.setVisibility(View.GONE);
    }
}
