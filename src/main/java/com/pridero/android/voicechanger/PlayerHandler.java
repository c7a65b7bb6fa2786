package com.pridero.android.voicechanger;

import android.os.Handler;
import android.os.Message;

/**
 * Captures thread messages in the looper, based on message type, then
 * acts on the message accordingly.
 */

class PlayerHandler extends Handler {
  final PlayerFragment fragment;

  PlayerHandler(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message m) {
    // Codes: 0 is recording time, 3 is playback position, 4 is a playback error, 5 is playback
    // done and 6 is synthesis done. Every sender must use the same numbers.
    switch (m.what) {
      case 0:
        // Display recording length in MM:SS form.

        fragment.timeTextView.setText(String.format("%02d:%02d", m.arg1, m.arg2));
        break;
      case 1:
        // Something went amuck in the recording thread,
        // so we should notify user.

        fragment.activity.toast.setText(fragment.getString(R.string.record_error_toast_text));
        fragment.activity.toast.show();
        // Buttons are rebuilt from pendingPath, the recording file, just as in case 2.
        fragment.updateButtons(fragment.activity.pendingPath);
        break;
      case 2:
        // Recording finished; the new recording has not been synthesized yet.

        fragment.synthesized = false;
        fragment.updateButtons(fragment.activity.pendingPath);
        fragment.setDuration(fragment.activity.pendingPath);
        break;
      case 3:
        // Playback progress; skipped while the user drags the seek bar.

        if (!fragment.seeking) {
          fragment.timeSeekBar.setProgress(m.arg1);
        }
        break;
      case 4:
        // We have a problem with playback.

        fragment.activity.toast.setText(fragment.getString(R.string.play_error_toast_text));
        fragment.activity.toast.show();
        // After playback, the buttons follow selectedFile instead of pendingPath.
        fragment.updateButtons(fragment.activity.selectedFile);
        break;
      case 5:
        // Playback finished.

        fragment.updateButtons(fragment.activity.selectedFile);
        break;
      case 6:
        // Synthesis finished.

        fragment.synthesized = true;
        fragment.processingDialog.dismiss();

        // Display toast with synthesis time.

        fragment.stopTime = System.currentTimeMillis();
        // Example: startTime 1000 ms and stopTime 2500 ms shows "1.50 seconds".
        double elapsedSeconds = (fragment.stopTime - fragment.startTime) / 1000.0;
        fragment.activity.toast.setText(String.format("%.02f seconds", elapsedSeconds));
        fragment.activity.toast.show();

        // Get duration of end result, then start playing it.

        fragment.setDuration(fragment.activity.synthFile);
        fragment.loadAndPlay(fragment.activity.synthFile);
        break;
      default:
        break;
    }
  }
}
