package com.pridero.android.voicechanger;

import android.widget.SeekBar;

/**
 * Tempo slider: maps progress to a percentage change and shows it.
 */

class PercentSeekListener implements SeekBar.OnSeekBarChangeListener {
  final PlayerFragment fragment;

  PercentSeekListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    fragment.synthesized = false;
    // Any change, by the user or not, invalidates the last synthesis. Progress 10 is 0% and each
    // step is 5%: 0 gives -50, and 15 gives +25, shown as "+25%".
    fragment.tempoValue = 5 * (progress - 10);
    fragment.tempoTextView.setText(String.format("%+d%%", fragment.tempoValue));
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
