/*
 * Handles the pitch slider. Each move marks the effect output stale and stores progress minus 12
 * as a semitone offset in the fragment.
 */
package com.pridero.android.voicechanger;

import android.widget.SeekBar;

class PitchSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerFragment fragment;

	PitchSeekListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		fragment.synthesized = false;
		
		// Progress is offset by 12 to get semitones.
		
		fragment.pitchValue =  progress - 12;
		// Example: progress 15 gives 3, shown "#3"; progress 9 gives -3, shown "b3"; progress 12
		// shows "#0".
		fragment.pitchTextView.setText(String.format("%s%d", fragment.pitchValue >= 0 ? "#" : "b", Math.abs(fragment.pitchValue)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// No start indication.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// No end indication.
	}
}
