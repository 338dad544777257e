/*
 * RecyclerView row holder for a task row. It looks up all its views once and sets up the tag and
 * notes areas from global TaskUtils settings. It wires the menu button, selection checkbox, avatar
 * and details area to listeners that get this holder and the parent TaskListFragment. Taps know
 * whether a display mode was given, and the icon size depends on the divider flag.
 */
package com.mg.smplan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class ListAdapter extends RecyclerView.ViewHolder {
    public final MaterialCardView avatar;
    public final CheckBox checkBox;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final ImageView thirdIcon;
    public final LinearLayout tagLayout;
    public final MaterialTextView titleText;
    public final MaterialTextView subtitleText;
    public final View divider;
    public final TextView countText;
    public final MaterialTextView labelText;
    public final MaterialTextView nameText;
    public final FrameLayout container;
    public final AppCompatCheckBox selectCheckBox;
    public final ImageView actionIcon;
    public final TextView dateText;
    public final ViewGroup timeContainer;
    public final TextView timeText;
    public final View separator;
    public final ViewGroup detailsContainer;
    public final ImageView menuButton;
    public final ViewGroup rootGroup;
    public final int iconSize;
    /**
     * Row state that starts false and is never set inside this class.
     */
    public boolean isSelected = false;
    /** Set by TaskAdapter when some rows of the list are checked (multi-select). */
    public boolean hasChecked = false;

    public ListAdapter(final View v, final TaskListFragment parentFragment, final String displayMode, final boolean showExpandedDivider) {
        super(v);

        // Any non-null displayMode, whatever its value, puts the click handler into select mode.
        final boolean isSelectMode = displayMode != null;

        this.avatar = v.findViewById(R.id.avatar);
        this.checkBox = v.findViewById(R.id.image);
        this.firstIcon = v.findViewById(R.id.icon1);
        this.secondIcon = v.findViewById(R.id.icon2);
        this.thirdIcon = v.findViewById(R.id.icon3);
        this.tagLayout = v.findViewById(R.id.tag_info);
        // The tag layout's tag holds Boolean true only when TaskUtils.snoozeMode is 1.
        this.tagLayout.setTag(TaskUtils.snoozeMode == 1);
        this.titleText = v.findViewById(R.id.title);
        this.subtitleText = v.findViewById(R.id.subtitle);
        this.divider = v.findViewById(R.id.divider);
        this.countText = v.findViewById(R.id.badge);
        this.labelText = v.findViewById(R.id.labels);
        this.nameText = v.findViewById(R.id.notes);
        // The cast needs the notes view's direct parent in the layout to be a FrameLayout, or it
        // throws ClassCastException.
        this.container = (FrameLayout) this.nameText.getParent();
        this.selectCheckBox = v.findViewById(R.id.taskCheck);
        // The labels' line limit comes from the global TaskUtils.snoozeMinutes value.
        this.labelText.setMaxLines(TaskUtils.snoozeMinutes);

        final ImageView tagIcon = v.findViewById(R.id.tag_icon);
        this.actionIcon = tagIcon;
        this.dateText = v.findViewById(R.id.date);
        this.timeContainer = v.findViewById(R.id.time_container);
        this.timeText = v.findViewById(R.id.time);
        this.separator = v.findViewById(R.id.segment);
        this.detailsContainer = v.findViewById(R.id.details);
        this.menuButton = v.findViewById(R.id.vertical_dots);
        this.menuButton.setOnClickListener(new NotesExpandClickListener(this));

        this.selectCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(this, parentFragment));
        final ViewGroup root = v.findViewById(R.id.details_container);
        this.rootGroup = root;

        // A single click handler instance serves both the avatar and the details area.
        ItemClickListener clickHandler = new ItemClickListener(this, parentFragment, isSelectMode);
        this.avatar.setOnClickListener(clickHandler);
        root.setOnClickListener(clickHandler);

        // Long presses on the avatar and on the selection checkbox go to the same handler.
        ItemLongClickListener longClickHandler = new ItemLongClickListener(this, parentFragment);
        this.avatar.setOnLongClickListener(longClickHandler);
        this.selectCheckBox.setOnLongClickListener(longClickHandler);

        // Gives 340 when showExpandedDivider is true and 140 otherwise.
        this.iconSize = 2 * (showExpandedDivider ? 170 : 70);
    }

    public final boolean hasVisibleIcons() {
        // True only when the first and second icons are both VISIBLE; the third icon is not
        // checked.
        return this.firstIcon.getVisibility() == View.VISIBLE && this.secondIcon.getVisibility() == View.VISIBLE;
    }
}
