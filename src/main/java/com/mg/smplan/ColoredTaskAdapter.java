/*
 * Category adapter that inflates checkable rows sharing one blended tint and, while filterText is
 * set, highlights matches inside each title. bindTitle sets the title text and then tints the row
 * icon from the holder's stored color.
 */
package com.mg.smplan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

public final class ColoredTaskAdapter extends SimpleItemAdapter {
    /**
     * Null or empty shows plain titles. Any other text is highlighted in orange #ff9100 within
     * each title through TaskUtils.highlightSpan.
     */
    public String filterText = null;
    public final int tintColor;

    public ColoredTaskAdapter(BaseListFragment baseListFragment, int i, int i2) {
        super(baseListFragment, i, 0, 0);
        // Blends i2 with i at weight 0.9, so i dominates.
        this.tintColor = ColorUtils.blendARGB(i2, i, 0.9F);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself. Every
        // holder gets the same owner and tint.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131492906, parent, false);
        return new CheckableItemViewHolder(inflate, this.owner, this.tintColor);
    }

    @Override
    public final void bindTitle(BaseItemViewHolder holder, String title, int taskCount) {
        CheckableItemViewHolder taskViewHolder = (CheckableItemViewHolder) holder;
        String str = this.filterText;
        TextView textView = taskViewHolder.titleView;
        if (str == null || str.isEmpty()) {
            textView.setText(title);
        } else {
            String str2 = this.filterText;
            textView.setText(TaskUtils.highlightSpan(Color.parseColor("#ff9100"), title, str2));
        }
        // A blank item color falls back to level; otherwise resolveColor() is used.
        TaskUtils.setImageTint(taskViewHolder.iconView, TaskUtils.isBlankColor(taskViewHolder.itemName) ? taskViewHolder.level : taskViewHolder.resolveColor());
    }
}
