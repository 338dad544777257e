package com.mg.smplan;

/**
 * Receives a list's name and colour string from TaskUtils.loadCategoryInfo. Kind 10: the target
 * is a MyCatSpinnerView, which shows the name and takes the colour.
 */
public final class CategoryInfoCallback implements ResultCallback {
    public final Object target;
    public final int kind;

    public CategoryInfoCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onResult(String name, String color) {
        if (kind == 10) {
            MyCatSpinnerView view = (MyCatSpinnerView) target;
            view.select(view.selectedValue, TaskUtils.parseColor(view.getContext(), color, TaskUtils.darkMode), name);
        }
    }
}
