package com.mg.smplan;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import color.ColorMixer;

/**
 * Task list adapter with a blended tint and optional search highlighting.
 */
public final class ColoredTaskAdapter extends SimpleItemAdapter {
    public String filterText = null;
    public final int tintColor;

    public ColoredTaskAdapter(BaseListFragment baseListFragment, int i, int i2) {
        super(baseListFragment, i, 0, 0);
        // Blends i2 with i at weight 0.9; which color dominates depends on ColorMixer.
        this.tintColor = ColorMixer.blend(i2, i, 0.9F);
    }

    @Override
    public final androidx.recyclerview.widget.i0_2 e(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(2131492906, parent, false);
        return new TaskViewHolder(inflate, this.owner, this.tintColor);
    }

    @Override
    public final void bindTitle(CategoryHolder holder, String title, int taskCount) {
        TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
        String str = this.filterText;
        TextView textView = taskViewHolder.title;
        // A null or empty filter shows plain text; otherwise matches are highlighted in orange.
        if (str == null || str.isEmpty()) {
            textView.setText(title);
        } else {
            String str2 = this.filterText;
            textView.setText(TaskUtils.highlightSpan(Color.parseColor("#ff9100"), title, str2));
        }
        // A blank item color falls back to accent; otherwise defaultColor() is used.
        TaskUtils.setTint(taskViewHolder.dot, TaskUtils.isBlankColor(taskViewHolder.colorHex) ? taskViewHolder.accent : taskViewHolder.defaultColor());
    }
}
