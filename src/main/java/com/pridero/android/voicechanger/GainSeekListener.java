package com.pridero.android.voicechanger;

import android.widget.SeekBar;

class GainSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerFragment fragment;

	GainSeekListener(PlayerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Convert dB to a linear gain factor.
		fragment.recGain = Math.pow(10.0, (progress - 10) / 20.0);
		// The factor goes into fragment.recGain, which applyGain multiplies by: progress 16 is +6
		// dB, about 2.0x, and 10 is 1.0x.
		fragment.recGainTextView.setText(String.format("%+d dB", progress - 10));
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
