/*
 * Responds when a toggle-group button is checked by passing the seek bar's progress to
 * MainActivity.updateTextSize. A checked id that matches one fixed resource id uses mode 1 and the
 * size button; any other id uses mode 10 and the other button. The button not chosen has its text
 * cleared, and unchecking does nothing.
 */
package com.mg.smplan;

import android.widget.SeekBar;

import com.google.android.material.button.MaterialButton;

public final class SeekBarListener implements com.google.android.material.button.MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MainActivity activity;
    public final MaterialButton otherButton;
    public final SeekBar seekBar;
    public final MaterialButton sizeButton;

    public SeekBarListener(final MainActivity activity, final SeekBar seekBar, final MaterialButton materialButton, final MaterialButton materialButton2) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.sizeButton = materialButton;
        this.otherButton = materialButton2;
    }

    @Override
    public final void onButtonChecked(final com.google.android.material.button.MaterialButtonToggleGroup group, final int n, final boolean b) {
        final int filterMode = MainActivity.filterMode;
        final MainActivity activity = this.activity;
        activity.getClass();
        if (b) {
            final SeekBar seekBar = this.seekBar;
            final MaterialButton sizeButton = this.sizeButton;
            final MaterialButton otherButton = this.otherButton;
            if (n == 2131296879) {
                // Progress is passed plus one, so a progress of 0 gives size 1, and 9 gives 10.
                activity.updateTextSize(1, seekBar.getProgress() + 1, sizeButton);
                otherButton.setText("");
            } else {
                activity.updateTextSize(10, seekBar.getProgress() + 1, otherButton);
                sizeButton.setText("");
            }
        }
    }
}
