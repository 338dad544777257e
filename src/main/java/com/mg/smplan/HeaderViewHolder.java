package com.mg.smplan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Section header of the task list: title, a switch with the count of due tasks and a status
 * icon. Turning the switch on makes its tag the adapter's selected type and reloads the list;
 * turning it off clears the selection.
 */
public final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final TextView summaryView;
    public final SwitchMaterial sideSwitch;
    public final ImageView statusIcon;
    public final int viewType;

    public HeaderViewHolder(View itemView, int viewType, final TaskListFragment fragment) {
        super(itemView);
        this.viewType = viewType;
        summaryView = itemView.findViewById(R.id.header_summary);
        sideSwitch = itemView.findViewById(R.id.header_switch);
        statusIcon = itemView.findViewById(R.id.header_status);
        sideSwitch.setOnClickListener(v -> {
            TaskAdapter adapter = fragment.adapter;
            if (sideSwitch.isChecked()) {
                adapter.selectedType[0] = (Integer) sideSwitch.getTag();
                adapter.defaultSelection[0] = getAdapterPosition();
                adapter.viewMode = 1;
            } else {
                adapter.selectedType[0] = -1;
                adapter.defaultSelection[0] = -1;
            }
            TaskListFragment.lastCategoryId = fragment.selectedCategoryId;
            TaskListFragment.lastTheme = MainActivity.filterMode;
            LoaderManager.getInstance(fragment).restartLoader(0, null, fragment);
        });
    }
}
