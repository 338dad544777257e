/*
 * Dialog for picking a repeat interval as a count and a unit. onCreate reads a repeat code from
 * the arguments, and onCreateView sets up two number pickers and a summary line.
 * SnoozePickerChangeListener keeps the pickers in step as either one changes. Unit values 1 to 6
 * select a plural resource from pluralIds, and the count limit depends on the unit. If the dialog
 * is detached without saved set, the host, cast to NewTaskActivity, gets onRepeatSelected(null).
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

public class RepeatDialogFragment extends AppCompatDialogFragment {
	/**
	 * Indexed by unit minus 1, so unit 1 picks years and unit 6 picks minutes.
	 */
	public static final int[] pluralIds = {
			R.plurals.years, R.plurals.months, R.plurals.weeks,
			R.plurals.days, R.plurals.hours, R.plurals.minutes
	};

	/**
	 * The defaults, unit 5 (hours) and count 1, stay in place when no usable repeat code arrives.
	 */
	public int selectedUnit = 5, selectedCount = 1;
	public NumberPicker countPicker; public NumberPicker unitPicker;
    public TextView summaryText;
    public boolean saved = false;
    public RepeatPickerHost listener;

    /** Returns the maximum valid count for a given unit (1→6, 6→120, others→60). */
    public static int maxCountForUnit(int unit) {
        // Any unit other than 1 or 6, including values outside 1 to 6, gets 60.
        return unit == 1 ? 6 : (unit == 6 ? 120 : 60);
    }

    public final void updateSummary() {
        // The count serves as both the plural quantity and the format argument, with the unit
        // value minus 1 choosing the resource.
        this.summaryText.setText(this.getResources().getQuantityString(
                pluralIds[this.unitPicker.getValue() - 1],
                this.countPicker.getValue(),
                this.countPicker.getValue()));
    }

    /** Updates unit picker labels when the count value changes (pluralization). */
    public final void refreshUnitLabels(int oldVal, int newVal) {
        // An old value of 0 marks the first call from onCreateView, before the count picker has
        // its range.
        if (oldVal != 0) {
            // Only refresh the labels when the plural form of the unit changes
            boolean notSame = !TextUtils.equals(this.getResources().getQuantityString(pluralIds[this.unitPicker.getValue() - 1],
                            oldVal, oldVal).replaceAll("\\d", ""),
                    this.getResources().getQuantityString(pluralIds[this.unitPicker.getValue() - 1],
                            newVal, newVal).replaceAll("\\d", ""));
            if (notSame) {
                // Caps the new value at the count picker's current maximum.
                if(newVal > this.countPicker.getMaxValue()) {
                    newVal = this.countPicker.getMaxValue();
                }
            } else {
                return;
            }
        } else {
            // The picker's maximum is not set yet at this point, so the unit's limit is used
            // instead; for example, unit 1 with count 10 gives labels for 6.
            if(newVal > maxCountForUnit(this.selectedUnit)) {
                newVal = maxCountForUnit(this.selectedUnit);
            }
        }
        // Builds labels for all six units in the plural form that fits newVal, with digits removed
        // so only the unit word is left.
        String[] displayedValues = new String[6];
        for (int i = 0; i < 6; i++) {
            displayedValues[i] = this.getResources().getQuantityString(pluralIds[i], newVal, newVal).replaceAll("\\d", "");
        }
        this.unitPicker.setDisplayedValues(displayedValues);
        // The range 1 to 6 matches the six labels, so the picker value equals the unit code.
        this.unitPicker.setMinValue(1);
        this.unitPicker.setMaxValue(6);
        this.unitPicker.setWrapSelectorWheel(false);
    }

    @Override
	public final void onAttach(@NonNull Context context) {
		super.onAttach(context);
		if (context instanceof RepeatPickerHost) {
            this.listener = (RepeatPickerHost) context;
		} else {
			throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
		}
	}

    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String repeatCode = null;
        if (this.getArguments() != null) {
            repeatCode = this.getArguments().getString("com.mg.smplan.sel_rep");
        }

        if(repeatCode != null && !repeatCode.isEmpty()) {
            // A null result keeps the defaults from the field initialisers.
            int[] parsed = TaskUtils.parseRepeatCode(repeatCode);
            if(parsed != null) {
                this.selectedUnit = parsed[0];
                this.selectedCount = parsed[1];
            }
        }

        // Only lower bounds are checked here: counts below 1 become 1 and units below 1 become 5.
        // Counts that are too high are capped when the picker value is set.
        if(this.selectedCount < 1)
        	this.selectedCount = 1;
        if(this.selectedUnit < 1)
        	this.selectedUnit = 5;
    	return;
    }

    @NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new androidx.appcompat.app.AppCompatDialog(requireActivity(), R.style.DialogStyle);
	}

    @Override
    public final void setupDialog(@NonNull Dialog dialog, int style) {
        // A title-less style is always used, whatever style is requested.
        super.setupDialog(dialog, STYLE_NO_TITLE);
    }

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View root_view = inflater.inflate(R.layout.fragment_repeat_picker, container, false);

		// Set up buttons
		Button okButton, cancelButton;
        this.countPicker = root_view.findViewById(R.id.spin_value);
        this.unitPicker = root_view.findViewById(R.id.unit);

        // Speed up onLongPress pickers scrolling:
        this.countPicker.setOnLongPressUpdateInterval(80);
        // Saving is turned off on both pickers so they do not restore their own state; their
        // values always come from selectedUnit and selectedCount.
        TaskUtils.disableEditTexts(this.countPicker);
        this.countPicker.setSaveFromParentEnabled(false);
        this.countPicker.setSaveEnabled(false);

        TaskUtils.disableEditTexts(this.unitPicker);
        this.unitPicker.setSaveFromParentEnabled(false);
        this.unitPicker.setSaveEnabled(false);

        this.summaryText = root_view.findViewById(R.id.repeat_summary);
        
        final SnoozePickerChangeListener spickerListener = new SnoozePickerChangeListener(this);
    
        // show default or loaded values
        this.refreshUnitLabels(0, this.selectedCount);
        int maxCount = maxCountForUnit(this.selectedUnit);
        this.countPicker.setDisplayedValues(null);
        this.countPicker.setMinValue(1);
        this.countPicker.setMaxValue(maxCount);
        this.countPicker.setWrapSelectorWheel(true);

        // The unit is set first so the count can be capped to that unit's limit, for example unit
        // 1 with count 10 shows 6.
        this.unitPicker.setValue(this.selectedUnit);
        this.countPicker.setValue(Math.min(this.selectedCount, maxCountForUnit(this.selectedUnit)));
        this.countPicker.setOnValueChangedListener(spickerListener);
        this.unitPicker.setOnValueChangedListener(spickerListener);

        this.updateSummary();
        okButton = root_view.findViewById(R.id.button_save);
        cancelButton = root_view.findViewById(R.id.button_cancel);
        
        // Save and cancel share a single PickerButtonListener that gets code 13.
        PickerButtonListener buttonListener = new PickerButtonListener(this, 13);
        okButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);

		return root_view;
	}

    @Override
    public final void onDetach() {
        super.onDetach();
        // saved stays false unless a handler outside this class sets it, and in that case the host
        // receives null as the repeat.
        if(!this.saved) {
            ((NewTaskActivity)this.listener).onRepeatSelected(null);
        }
        this.listener = null;
    }

}
