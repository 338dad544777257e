package com.mg.smplan;

import android.media.AudioManager;

/**
 * Audio-focus listener whose callback does nothing on any focus change.
 */
public final class NoOpAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	
	@Override
	public final void onAudioFocusChange(int focusChange) {
		//ignore
	}
}
