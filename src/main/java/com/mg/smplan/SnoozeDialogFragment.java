/*
 * Dialog for a snooze setting made of a period taken from TaskUtils.durationMinutes, a count taken
 * from TaskUtils.weekDayIntervals, and a switch. onCreate reads the current period, count and two
 * display flags from the arguments. onCreateView shows the pickers at the matching indexes and,
 * when any button is pressed, reports the result through the host's RangeSelectionListener and
 * then dismisses. Attaching to a host that does not implement that interface throws.
 */
package com.mg.smplan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;

public class SnoozeDialogFragment extends AppCompatDialogFragment {
    public NumberPicker amountPicker; public NumberPicker unitPicker;
    public TextView hintText;
    public SwitchMaterial enableSwitch;
    /**
     * Kept as read from the arguments, and 0 when a key is missing.
     */
    public int snoozeCount = 0, snoozePeriod = 0;
    public RangeSelectionListener listener;
    /**
     * fromNotif hides the switch and showCancel shows the delete button; both stay false unless
     * the arguments set them.
     */
    public boolean fromNotif = false, showCancel = false;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof RangeSelectionListener) {
            this.listener = (RangeSelectionListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            // Bundle.getInt returns 0 for a missing key, which then leads to the switch-on branch
            // below unless fromNotif is set.
            this.snoozePeriod = args.getInt("com.mg.smplan.sel_snz_pr");
            this.snoozeCount = args.getInt("com.mg.smplan.sel_snz_count");
            if(args.containsKey("com.mg.smplan.from_notif"))
                this.fromNotif = args.getBoolean("com.mg.smplan.from_notif");
            if(args.containsKey("com.mg.smplan.shw_cncl"))
                this.showCancel = args.getBoolean("com.mg.smplan.shw_cncl");
        }
        return;
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new androidx.appcompat.app.AppCompatDialog(requireActivity(), R.style.DialogStyle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        View root_view = inflater.inflate(R.layout.fragment_snooze_picker, container, false);

        // Set up buttons
        Button okButton;
        Button cancelButton;
        Button deleteButton;
        this.enableSwitch = root_view.findViewById(R.id.chk_snooze_time_set);
        this.hintText = root_view.findViewById(R.id.snooze_hint);

        this.amountPicker = root_view.findViewById(R.id.spin_value);
        this.unitPicker = root_view.findViewById(R.id.unit);
        TaskUtils.disableEditTexts(this.amountPicker);

        this.unitPicker.setSaveFromParentEnabled(false);
        this.unitPicker.setSaveEnabled(false);

        okButton = root_view.findViewById(R.id.button_save);
        cancelButton = root_view.findViewById(R.id.button_cancel);
        deleteButton = root_view.findViewById(R.id.button_delete);


        // INVISIBLE keeps the view's space in the layout, unlike GONE.
        this.enableSwitch.setVisibility(this.fromNotif? View.INVISIBLE : View.VISIBLE);
        deleteButton.setVisibility(this.showCancel? View.VISIBLE : View.INVISIBLE);

        // The 2 tells the shared dispatcher which switch it is handling.
        this.enableSwitch.setOnCheckedChangeListener(new CheckedChangeDispatcher(this, 2));

        String[] displayedValues = TaskUtils.getIntervalNames(this.getContext());
        this.amountPicker.setDisplayedValues(displayedValues);
        this.amountPicker.setMinValue(0);
        // Picker values 0 to 12 are indexes into TaskUtils.durationMinutes, which the save handler
        // reads.
        this.amountPicker.setMaxValue(12);
        this.amountPicker.setWrapSelectorWheel(false);

        String[] displayedValuesUnit = TaskUtils.getWeekNames(this.requireActivity());
        this.unitPicker.setDisplayedValues(displayedValuesUnit);
        this.unitPicker.setMinValue(0);
        // Values 0 to 6 are indexes into TaskUtils.weekDayIntervals.
        this.unitPicker.setMaxValue(6);
        this.unitPicker.setWrapSelectorWheel(false);        

        // The switch starts off and is turned on only when the dialog is not opened from a
        // notification and period plus count is 0.
        this.enableSwitch.setChecked(false);
        // and set values with next snooze or week intervals if total non-zero
        if(this.fromNotif || this.snoozePeriod + this.snoozeCount != 0) {
            int indexToSet = 0;
        	// Find the matching index
        	for(int i = 0; i < 13; i++) {
                if (TaskUtils.durationMinutes[i] == this.snoozePeriod) {
                    this.amountPicker.setValue(indexToSet);
                    break;
                }
                indexToSet++;
            }
            
        	indexToSet = 0;
        	// Find the matching index
        	for(int i = 0; i < 7; i++) {
                // Same search for the count, over the seven weekDayIntervals entries.
                if (TaskUtils.weekDayIntervals[i] == (this.snoozeCount)) {
                    this.unitPicker.setValue(indexToSet);
                    break;
                }
                indexToSet++;
            }
        } else {
            this.enableSwitch.setChecked(true);
            String[] durationLabels = TaskUtils.getDurationLabels();
            // The first duration label sets the amount picker and the second sets the unit picker;
            // a label that does not parse gives 0.
            this.amountPicker.setValue(TaskUtils.parseIntOr(0, durationLabels[0]));
            this.unitPicker.setValue(TaskUtils.parseIntOr(0, durationLabels[1]));
        }
        // Save reports the picked period and count (0 and 0 with the switch on), delete 0 and 0,
        // cancel -1 and -1.
        View.OnClickListener buttonListener = v -> {
            int id = v.getId();
            if (id == R.id.button_save) {
                // A checked switch means no snooze, so 0 and 0 are reported whatever the pickers
                // show.
                boolean off = this.enableSwitch.isChecked();
                listener.onRangeSelected(off ? 0 : TaskUtils.durationMinutes[this.amountPicker.getValue()],
                        off ? 0 : TaskUtils.weekDayIntervals[this.unitPicker.getValue()]);
            } else if (id == R.id.button_delete) {
                listener.onRangeSelected(0, 0);
            } else {
                // Any other id, which here is the cancel button, falls into this branch.
                listener.onRangeSelected(-1, -1);
            }
            // The result is reported before the dialog is dismissed.
            dismiss();
        };
        okButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);
        deleteButton.setOnClickListener(buttonListener);
        return root_view;
    }  
  
	
    @Override 
    public final void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the host after detaching.
        this.listener = null;
    }
    
    @Override
    public final void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, STYLE_NO_TITLE);
    }

}
