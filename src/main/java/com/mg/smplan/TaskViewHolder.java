/*
 * Holds the views of one task row and, in its constructor, wires the complete switch, the row
 * menu, the row click and the icon touch to the given TaskActionCallback. Dragging is shown by the
 * MaterialCardView's own dragged state when the row is one, otherwise by tinting the first child's
 * background.
 */
package com.mg.smplan;

import static androidx.core.content.ContextCompat.getColor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.switchmaterial.SwitchMaterial;

import listeners.ClickListener;

public final class TaskViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final ImageView iconView;
    public final SwitchMaterial completeSwitch;
    public final TextView timeView;
    public final TextView dateView;
    public final View dragHandle;
    public final ActionMenuView menuView;
    public final TextView countView;
    public final int spacing;

    public TaskViewHolder(View itemView, TaskActionCallback callback) {
        super(itemView);
        // Padding in pixels from R.dimen.margin_5dp, resolved once per holder.
        spacing = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.margin_5dp);
        completeSwitch = itemView.findViewById(R.id.item_cat_complete);
        titleView = itemView.findViewById(R.id.item_cat_title);
        iconView = itemView.findViewById(R.id.item_cat_icon);

        // The date view is looked up only in the grid layout; in the list layout dateView is null
        // and must be checked before use.
        if (CatListActivity.useGridLayout) {
            dateView = itemView.findViewById(R.id.item_cat_date);
        } else {
            dateView = null;
        }
        dragHandle = itemView.findViewById(R.id.item_drag_info);
        menuView = itemView.findViewById(R.id.item_cat_menu);
        menuView.setPopupTheme(R.style.PM_Menu_Style);
        // category option menu
        if (menuView.getMenu().size() == 0) {
            // The menu is inflated only when it is empty, so a menu view that already holds items
            // does not get duplicates.
            final Menu menu = menuView.getMenu();
            // Optional icons are turned on only for the exact MenuBuilder class, not for
            // subclasses.
            if (menu != null && menu.getClass().equals(MenuBuilder.class)) {
                ((MenuBuilder) menu).setOptionalIconsVisible(true);
            }
            ((Activity) itemView.getContext()).getMenuInflater().inflate(R.menu.category_item, menu);
        }
        // wire listeners
        completeSwitch.setOnClickListener(new CategoryToggleClickListener(this, itemView, callback));
        // Both the switch and the menu listeners receive this holder along with the item view and
        // the callback.
        menuView.setOnMenuItemClickListener(new CatMenuClickListener(this, callback, itemView));
        // initialize views
        timeView = itemView.findViewById(R.id.item_cat_desc);
        countView = itemView.findViewById(R.id.item_cat_note);
        // register controls
        final ClickListener clickListener = new ClickListener(2, this, callback);
        // Clicks anywhere on the clicker view go to ClickListener in mode 2.
        itemView.findViewById(R.id.item_cat_clicker).setOnClickListener(clickListener);
        // Touches on the icon are handed to DragStartTouchListener; the drag handle view gets no
        // listener here.
        iconView.setOnTouchListener(new DragStartTouchListener(this, callback));
    }

    /**
     * Whether this item is currently shown as dragged.
     */
    public boolean dragged = false;
    public String tag;

    /**
     * Sets current item as selected or un-selected and updates ui accordingly.
     *
     * @param isDragging the actual selection state of view to change
     */
    public final void setDragState(boolean isDragging) {
        // For a MaterialCardView the card draws the drag state itself and the dragged field is
        // left unchanged; only other row types go through setSelectedState, which updates it.
        final View viewHolder = itemView;
        if (viewHolder instanceof MaterialCardView) {
            ((MaterialCardView) viewHolder).setDragged(isDragging);
        } else {
            setSelectedState(isDragging);
        }
    }

    /**
     * Assumes itemView is a ViewGroup with at least one child; that child's background carries the
     * selected state.
     */
    private void setSelectedState(boolean isSelected) {
        this.dragged = isSelected;
        final View view = this.itemView;
        final ViewGroup cardView = (ViewGroup) view;
        if (isSelected) {
            // View holder is not of Material type, use manual selection
            View selectedItem = cardView.getChildAt(0);
            final Context context = view.getContext();
            // The highlight color is read from resources once and cached in the static
            // TaskUtils.emptyColor, where 0 means not yet loaded.
            if (TaskUtils.emptyColor == 0) {
                TaskUtils.emptyColor = getColor(context, 2131099708);
            }
            selectedItem.setBackgroundColor(TaskUtils.emptyColor);
        } else {
            // Clearing the selection sets the child to transparent rather than restoring any
            // earlier background.
            cardView.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
