package com.pridero.android.voicechanger;

import android.widget.SeekBar;

class SeekTimeListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerFragment fragment;

	SeekTimeListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
	        boolean fromUser) {
		// Display the position as MM:SS.

		int totalSeconds = progress / 44100;
		// Progress is in samples at 44100 per second: 2,690,100 is 61 s, shown as "01:01".
		int minutes = totalSeconds / 60;
		int seconds = totalSeconds % 60;
		fragment.timeTextView.setText(String.format("%02d:%02d", minutes, seconds));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keep playback progress from moving the bar
		// while the user drags it.

		fragment.seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Actually seek here at the PlaybackController.

		fragment.player.seek(seekBar.getProgress());
		// Cleared only after the seek is requested, so handler progress resumes from the new
		// position.
		fragment.seeking = false;
	}
}
