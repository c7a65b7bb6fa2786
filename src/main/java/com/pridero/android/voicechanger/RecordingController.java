package com.pridero.android.voicechanger;

import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * Controls the recording thread and applies gain to recorded samples.
 */

public class RecordingController {
  PlayerFragment fragment;
  int byteCount;
  /**
   * Static and volatile, like PlaybackController.playing; startRecording() sets it, the
   * constructor and stop() clear it.
   */
  static volatile boolean recording = false;
  String filePath;

  /**
   * Creates the controller and resets the recording state.
   *
   * @param fragment creator of *this* object
   */

  public RecordingController(PlayerFragment fragment) {
    recording = false;
    this.fragment = fragment;
  }

  /**
   * Starts the recording thread.
   */

  public void startRecording() {
    recording = true;
    new RecordingThread(this).start();
  }

  /**
   * Let's us know which file we're recording to, based on the filesystem.
   *
   * @param filePath file path based on our file-creation scheme
   */

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  /**
   * Applies gain to the raw sample, before we write to file system.
   *
   * @param buffer raw sample buffer
   * @param bytesRead byte count read
   */

  public void applyGain(byte[] buffer, int bytesRead) {
    // An odd trailing byte is left unscaled.
    final int samplesRead = bytesRead / 2;
    int sampleMultiplied;
    // wrap uses big-endian order, so reverseBytes turns each little-endian sample into its value
    // and back again.
    final ShortBuffer sh = ByteBuffer.wrap(buffer).asShortBuffer();

    // Samples are little-endian 16-bit: scale each one and clamp to the short range.

    for (int i = 0; i < samplesRead; i++) {
      sampleMultiplied = (int) Math.round(Short.reverseBytes(sh.get(i)) * fragment.recGain);
      // Clamping avoids wrap-around: 20000 × 2.0 = 40000 becomes 32767.
      sh.put(i, Short.reverseBytes((short) (sampleMultiplied > Short.MAX_VALUE ? Short.MAX_VALUE : sampleMultiplied < Short.MIN_VALUE ? Short.MIN_VALUE : sampleMultiplied)));
    }
  }

  /**
   * Stops in-progress recording operation.
   */

  public void stop() {
    recording = false;
  }

  /**
   * Sends the recorded time, in minutes and seconds, to the UI handler.
   */

  public void sendProgress() {
    // At 88200 per second, 5,292,000 gives 60 s, so arg1 = 1 and arg2 = 0.
    int totalSeconds = byteCount / 88200;
    int minutes = totalSeconds / 60;
    int seconds = totalSeconds % 60;

    Message m = Message.obtain();
    m.what = 0;
    m.arg1 = minutes;
    m.arg2 = seconds;
    fragment.handler.sendMessage(m);
  }
}
