/*
 * Dialog fragment that shows option check boxes with computed times, plus one extra check box for
 * a given time stamp. onCreate reads the checked states and the time stamp from the arguments.
 * onCreateView attaches the shared change listener and the button listener, and onViewCreated runs
 * after it to set each box's state and label. The host context must implement
 * FragmentInteractionListener and is held from attach to detach. formatCheckLabel builds each
 * label as a title followed by a styled date part.
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Pre-alarm option dialog. The argument list holds one value per option checkbox, and 1 means
 * checked.
 */
public class CheckableDialogFragment extends androidx.appcompat.app.AppCompatDialogFragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    public FragmentInteractionListener listener;
    /**
     * Replaced by the argument list in onCreate; onViewCreated reads one entry per option check
     * box, so the list must be at least that long.
     */
    public ArrayList selected = new ArrayList<>(5);
    /**
     * Zero means no time stamp was passed, and onViewCreated then hides the extra check box.
     */
    public long timeStamp = 0;
    public String[] names = null;
    /**
     * A single listener instance shared by every option check box.
     */
    public final CheckedChangeDispatcher checkedListener = new CheckedChangeDispatcher(this, 0);

    /**
     * The spans treat the first title.length() characters as the title and the rest as the date
     * part, so the text from buildDateText must begin with the title. The date part always gets a
     * fixed appearance, and a tint only while the box is checked; with applyTextSize the title
     * appearance follows the checked state and past times are struck through.
     */
    public static void formatCheckLabel(CompoundButton check, long timeMillis, String title, boolean applyTextSize) {
        SpannableString spannableString = TaskUtils.buildDateText(check.getContext(), timeMillis, false, false, false,
                title + "\n", false);
        int start = title.length();
        int length = spannableString.length();
        spannableString.setSpan(new TextAppearanceSpan(check.getContext(), 2131952186), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (check.isChecked()) {
            int color = NewTaskActivity.applyThemeTint(NewTaskActivity.dateTextColor(check.getContext(), timeMillis));
            spannableString.setSpan(new ForegroundColorSpan(color), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (applyTextSize) {
            if (check.isChecked()) {
                spannableString.setSpan(new TextAppearanceSpan(check.getContext(), 2131952092), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannableString.setSpan(new TextAppearanceSpan(check.getContext(), 2131952574), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (timeMillis < System.currentTimeMillis()) {
                spannableString.setSpan(new StrikethroughSpan(), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        check.setText(spannableString);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any other host is rejected at attach time with a RuntimeException that names the
        // context.
        if (context instanceof FragmentInteractionListener) {
            this.listener = (FragmentInteractionListener) context;
        } else {
            StringBuilder message = new StringBuilder();
            message.append(context);
            message.append(" must implement OnFragmentInteractionListener");
            throw new RuntimeException(message.toString());
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        // Missing arguments or keys leave the defaults in place: an empty list and a zero time
        // stamp.
        if (arguments != null) {
            if (arguments.containsKey("com.mg.smplan.PR_V")) {
                this.selected = arguments.getIntegerArrayList("com.mg.smplan.PR_V");
            }

            if (arguments.containsKey("com.mg.smplan.PR_T")) {
                this.timeStamp = arguments.getLong("com.mg.smplan.PR_T");
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // Back presses and touches outside the dialog both cancel it.
        Dialog dialog = new androidx.appcompat.app.AppCompatDialog(this.requireActivity(), 2131951640);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(2131492951, container, false);

        // Children from index 1 up to the third-last are the option check boxes; the first child
        // and the last two are skipped, so with 8 children i runs from 1 to 5.
        for (int i = 1; i < ((ViewGroup) view).getChildCount() - 2; ++i) {
            ((CheckBox) ((ViewGroup) view).getChildAt(i)).setOnCheckedChangeListener(
                    this.checkedListener);
        }

        // Both buttons share one listener, which receives the clicked view.
        PickerButtonListener clickListener = new PickerButtonListener(this, 3);
        View positiveButton = view.findViewById(R.id.button1);
        View negativeButton = view.findViewById(R.id.button0);
        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The labels are indexed like selected, by child index minus one.
        this.names = TaskUtils.getSnoozeLabels(rootView.getContext());

        // Initialize checkbox states and labels for snooze options (option checkboxes start at child index 1)
        for (int i = 1; i < ((ViewGroup) rootView).getChildCount() - 2; ++i) {
            CheckBox optionCheckbox = (CheckBox) ((ViewGroup) rootView).getChildAt(i);

            // Throws if the list has fewer entries than there are option boxes, which includes the
            // default empty list when no argument was given.
            boolean isChecked = (int) this.selected.get(i - 1) == 1;
            // Listeners were attached in onCreateView, so setChecked here fires checkedListener
            // for each box whose state changes.
            optionCheckbox.setChecked(isChecked);

            // Only update unchecked items
            if (!isChecked) {
                // Determine snooze time for this option
                int[] snoozeConfig = new int[]{
                        TaskUtils.defaultSnoozeSteps[i - 1], TaskUtils.snoozeOffsets[i - 1]
                };
                // Each option's time is derived from timeStamp using the default step and the
                // offset at the same index.
                long snoozeTime = TaskUtils.nextRecurrence(timeStamp, snoozeConfig);
                formatCheckLabel(optionCheckbox, snoozeTime, names[i - 1], true);
            }
        }

        // The extra checkbox is shown only when a time stamp is set
        CheckBox cancelCheckBox = (CheckBox) rootView.findViewById(R.id.btnDismiss);

        // The extra box label uses the raw time stamp, with no title styling or strikethrough,
        // because applyTextSize is false.
        if (timeStamp != 0) {
            cancelCheckBox.setVisibility(View.VISIBLE);
            String cancelSnoozeText = getString(2131886658);
            formatCheckLabel(cancelCheckBox, timeStamp, cancelSnoozeText, false);
        } else {
            cancelCheckBox.setVisibility(View.GONE);
        }
    }


}
