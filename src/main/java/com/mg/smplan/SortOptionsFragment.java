/*
 * Dialog for choosing the task list's sort field and sort order with two radio groups. The
 * constructor snapshots TaskUtils.sortField and sortOrder. onCreateView lays out the groups,
 * labels the order buttons for the current field, checks the buttons at those indices and attaches
 * a RadioCheckedListener. onPause writes to the default shared preferences whichever live
 * TaskUtils value differs from its snapshot. The host must implement Marker2, or onAttach throws.
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.preference.PreferenceManager;

public class SortOptionsFragment extends AppCompatDialogFragment {
    /**
     * The ascending and descending buttons, whose labels updateLabels changes with the sort field.
     */
    public RadioButton first;
    public Marker2 listener;
    /**
     * Snapshot of TaskUtils.sortField at construction, compared against the live value in onPause.
     */
    public final int sortIndex;
    /**
     * Snapshot of TaskUtils.sortOrder, used the same way as sortIndex.
     */
    public final int orderIndex;
    public RadioButton second;

    public SortOptionsFragment() {
        super();
        sortIndex = TaskUtils.sortField;
        orderIndex = TaskUtils.sortOrder;
    }

    public final void updateLabels() {
        // Field 0 labels the order buttons by priority; any other value labels them by date.
        if (TaskUtils.sortField == 0) {
            first.setText(R.string.txt_task_high_priority);
            second.setText(R.string.txt_task_low_priority);
        } else {
            first.setText(R.string.txt_oldest_date);
            second.setText(R.string.txt_latest_date);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Marker2) {
            listener = (Marker2) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(requireActivity(), 2131952187);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_options, container, false);
        RadioGroup rg = (RadioGroup) view.findViewById(R.id.listSortByRadioGroup);
        RadioGroup rgo = (RadioGroup) view.findViewById(R.id.listSortOrderRadioGroup);
        View separatorView = view.findViewById(R.id.separator);
        // With the horizontal resource flag, the groups and their container are laid out side by
        // side and sized from the screen.
        if (getResources().getBoolean(R.bool.sort_dialog_work_options_horizontal)) {
            float wRatio, hRatio;
            
            // Tablets and extra-large screens use smaller fractions of the display.
            if (TaskUtils.isTablet(requireContext()) || TaskUtils.isXLargeScreen(requireContext())) {
                wRatio = 0.55f;
                hRatio = 0.33f;
            } else {
                wRatio = 0.6f;
                hRatio = 0.43f;
            }
            
            LinearLayout mainLayout = (LinearLayout) view;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            
            // Example: on a phone with a 2000 px tall display this gives 0.43 × 2000 = 860 px.
            int height = (int) (hRatio * getResources().getDisplayMetrics().heightPixels);
            // Assumes the root's second child is a ViewGroup; it gets the fixed height, while the
            // first child gets the border padding.
            ViewGroup firstSubLL = (ViewGroup) mainLayout.getChildAt(1);
            firstSubLL.setMinimumHeight(height);
            
            ViewGroup.LayoutParams lp = firstSubLL.getLayoutParams();
            View child = mainLayout.getChildAt(0);
            TypedArray a = null;
            try {
                a = requireContext().obtainStyledAttributes(new int[]{R.attr.fsb_borderwidth});
                // The border width from the theme attribute, 0 if unset, becomes padding on the
                // top and sides of the first child and on the top of the second.
                int padding = a.getDimensionPixelSize(a.getIndex(0),0);
                child.setPadding(padding, padding, padding, 0);
                firstSubLL.setPadding(0, padding, 0, 0);
            } finally {
                // The TypedArray is recycled even when reading it fails.
                if (a != null) a.recycle();
            }
            lp.height = height;
            firstSubLL.setLayoutParams(lp);
            
            // Hide the separator between rg and rgo
            separatorView.setVisibility(View.GONE);
            
            lp = rg.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rg.setLayoutParams(lp);
            lp = rgo.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rgo.setLayoutParams(lp);
            
            // Each radio button takes a third of the width fraction: 1080 px × 0.6 = 648, so 216
            // px per button.
            int w = (int) (wRatio * getResources().getDisplayMetrics().widthPixels) / 3;
            RadioGroup[] rgs = new RadioGroup[] {rg, rgo};
            for (RadioGroup group : rgs) {
                group.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < group.getChildCount(); i++) {
                    View b = group.getChildAt(i);
                    lp = b.getLayoutParams();
                    lp.width = w;
                    b.setLayoutParams(lp);
                }
            }
        } else {
            // Otherwise only the parent of the sort-field group is set to a column width.
            ViewGroup first = (ViewGroup) rg.getParent();
            ViewGroup.LayoutParams lp = first.getLayoutParams();
            lp.width = TaskUtils.getColumnWidth(requireActivity(), 0, 0);
            first.setLayoutParams(lp);
        }
        first = (RadioButton) view.findViewById(R.id.listSortOrderAscRadioButton);
        second = (RadioButton) view.findViewById(R.id.listSortOrderDescRadioButton);

        updateLabels();

        RadioButton rbPr, rbAsc;
        RadioCheckedListener listener = new RadioCheckedListener(this);
        // The child index equals the stored value, so the buttons must sit in each group in the
        // same order as the field and order values.
        rbPr = (RadioButton) rg.getChildAt(TaskUtils.sortField);
        rbAsc = (RadioButton) rgo.getChildAt(TaskUtils.sortOrder);
        // Checked before the listeners are set, so the initial selection does not reach
        // RadioCheckedListener.
        rbPr.setChecked(true);
        rbAsc.setChecked(true);
        rg.setOnCheckedChangeListener(listener);
        rgo.setOnCheckedChangeListener(listener);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not keep the activity.
        listener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireActivity().getApplicationContext());

        int sortMode = sortIndex, sortOrder = orderIndex;
        // Only the values that changed while the fragment existed are written, each as a string
        // under its preference key.
        if (sortMode != TaskUtils.sortField || sortOrder != TaskUtils.sortOrder) {
            SharedPreferences.Editor edt = pref.edit();
            if (sortMode != TaskUtils.sortField) {
                String sMode = "" + TaskUtils.sortField;
                edt.putString("pref_sort", sMode).apply();
            }
            if (sortOrder != TaskUtils.sortOrder) {
                String order = "" + TaskUtils.sortOrder;
                edt.putString("pref_order", order).apply();
            }
        }
    }
}
