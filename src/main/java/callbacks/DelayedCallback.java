/*
 * Scroll listener that acts only for kind 2, where target must be a CategorySelectorFragment;
 * other kinds ignore every scroll.
 */
package callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mg.smplan.CategorySelectorFragment;

/**
 * Scroll callback of the list picker. Kind 2: the "no lists" empty view is hidden once the list
 * scrolls.
 */
public final class DelayedCallback extends RecyclerView.OnScrollListener {
    public final Object target;
    public final int kind;

    public DelayedCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (kind == 2) {
            CategorySelectorFragment fragment = (CategorySelectorFragment) target;
            // Any scroll distance, however small, hides the view. The check keeps later scroll
            // events from setting GONE again.
            if (fragment.isEmptyViewShown()) fragment.emptyView.setVisibility(View.GONE);
        }
    }
}
