package com.mg.smplan;

/**
 * Type the attaching context must implement, or RepeatDialogFragment throws in onAttach.
 */
public interface RepeatPickerHost {
}
