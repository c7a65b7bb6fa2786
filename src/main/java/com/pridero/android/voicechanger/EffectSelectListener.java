package com.pridero.android.voicechanger;

import android.view.View;
import android.widget.AdapterView;

class EffectSelectListener implements AdapterView.OnItemSelectedListener {
  final PlayerFragment fragment;

  EffectSelectListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Reselecting the current effect does nothing, so synthesized keeps its value.
    if (fragment.efxPosition != position) {
      // User picked another effect, so it has to be synthesized again.

      fragment.synthesized = false;
      // Positions 2 and 3 use only the tempo slider, and 4 and 5 only the pitch slider; every
      // other position disables both.
      fragment.efxPosition = position;

      // Enable the slider that fits the effect.

      switch (fragment.efxPosition) {
        // Resampling and time stretching
        case 2:
        case 3:
          fragment.tempoSeekBar.setEnabled(true);
          fragment.pitchSeekBar.setEnabled(false);
          break;

        // Pitch shifting
        case 4:
        case 5:
          fragment.tempoSeekBar.setEnabled(false);
          fragment.pitchSeekBar.setEnabled(true);
          break;

        default:
          fragment.tempoSeekBar.setEnabled(false);
          fragment.pitchSeekBar.setEnabled(false);
          break;
      }

      // Position 0 plays the recording unprocessed, so its duration is shown. With no pendingPath
      // yet, nothing changes.
      if (fragment.efxPosition == 0) {
        // Normal effect: show the duration of the unprocessed recording.

        if (fragment.activity.pendingPath != null) {
          fragment.setDuration(fragment.activity.pendingPath);
        }
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    // No default action.
  }
}
