package com.pridero.android.voicechanger;

import android.os.Message;

/**
 * Playback control for audio playback
 *
 * Controls PlaybackThread; state is shared with it through its fields.
 */

public class PlaybackController {
  /**
   * Static and volatile, so one flag is shared by every controller and by PlaybackThread;
   * startPlayback() sets it, stop() clears it and the thread leaves its loop.
   */
  static volatile boolean playing = false;
  PlayerFragment fragment;
  String filePath;

  /**
   * Counted in samples from the start of the audio data. position counts bytes played since the
   * last start or seek.
   */
  int startOffset;
  int position;
  volatile boolean seekRequested = false;

  /**
   * Creates the controller and resets the playing state.
   *
   * @param fragment creator of *this* object
   */

  public PlaybackController(PlayerFragment fragment) {
    playing = false;
    this.fragment = fragment;
  }

  /**
   * Calls up separate thread to do playback.
   */

  public void startPlayback() {
    playing = true;
    new PlaybackThread(this).start();
  }

  /**
   * Seek to offset position in file.
   *
   * @param offset sample offset into audio data
   */

  public void seek(int offset) {
    startOffset = offset;
    // When idle, only startOffset changes, and the next startPlayback() seeks to it.
    if (playing) {
      seekRequested = true;
    }
  }

  /**
   * Let's us know which file we're playing.
   *
   * @param filePath file path based on our file-creation scheme
   */

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Stops in-progress playback.
   */

  public void stop() {
    playing = false;
  }

  /**
   * Sends the playback position to the UI handler.
   */

  public void sendProgress() {
    Message m = Message.obtain();
    m.what = 3;

    // Position in samples: start offset plus bytes played divided by 2,
    // since we have 2 bytes per sample.

    m.arg1 = (startOffset + position / 2);
    fragment.handler.sendMessage(m);
  }
}
