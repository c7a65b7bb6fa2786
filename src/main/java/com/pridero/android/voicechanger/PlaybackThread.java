package com.pridero.android.voicechanger;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Message;

import java.io.RandomAccessFile;

/**
 * Plays a local WAV file through an AudioTrack, starting at the
 * controller's offset.  Completion or an error is reported to the handler.
 */

class PlaybackThread extends Thread {
  final PlaybackController controller;

  PlaybackThread(PlaybackController controller) {
    this.controller = controller;
  }

  @Override
  public void run() {
    RandomAccessFile input = null;
    AudioTrack audioTrack = null;
    // Sent at the very end; what is set to 5 on success or 4 on any exception.
    Message m = Message.obtain();
    int bufferSize = 0;

    try {
      bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO,
          AudioFormat.ENCODING_PCM_16BIT);
      // getMinBufferSize returns these codes instead of throwing; the Exception turns them into
      // code 4.
      if ((bufferSize == AudioTrack.ERROR) || (bufferSize == AudioTrack.ERROR_BAD_VALUE)) {
        throw new Exception();
      }

      // Use twice the minimum buffer size.

      bufferSize <<= 1;
      // Rate, mono and 16-bit here must match the file, since its bytes are written unconverted.
      audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
          AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
          bufferSize, AudioTrack.MODE_STREAM);
      if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
        throw new Exception();
      }

      // Open the data source in local file.

      input = new RandomAccessFile(controller.filePath, "r");

      // Skip the 44-byte header and go to the start offset (2 bytes per sample).

      input.seek(2 * controller.startOffset + 44);

      // startPlayback() set the flag before this thread began, so an earlier stop() ends playback.
      audioTrack.play();
      byte[] buffer = new byte[bufferSize];
      int byteCount;

      // The outer loop repeats playback while looping is on.

      while (true) {
        controller.position = 0;

        while (PlaybackController.playing) {
          // Report progress to the UI.

          controller.sendProgress();
          if (controller.seekRequested) {
            // Apply a pending seek.

            controller.position = 0;
            // Offset 44100 samples is byte 2 × 44100 + 44 = 88244.
            input.seek(2 * controller.startOffset + 44);
            controller.seekRequested = false;
          }
          // A short final read is written as is; -1 only comes once the file's end is reached.
          byteCount = input.read(buffer, 0, bufferSize);

          // -1 means end of file.

          if (byteCount == -1) {
            break;
          }
          // In stream mode, write blocks until the data is queued, which paces this loop to
          // playback speed.
          audioTrack.write(buffer, 0, byteCount);
          controller.position += byteCount;
        }
        // Stop unless still playing with the loop checkbox on;
        // otherwise go back to start for playback.

        if (!PlaybackController.playing || !controller.fragment.loopCheckBox.isChecked()) {
          break;
        }
        // Looping restarts at the first sample, discarding any earlier seek offset.
        controller.startOffset = 0;
        input.seek(44);
      }

      m.what = 5;
    } catch (Exception ex) {
      ex.printStackTrace();
      m.what = 4;
    }
    // Cleared on every exit path, including errors, before the track is released.
    PlaybackController.playing = false;

    // Release the audio track.

    if (audioTrack != null) {
      // stop() throws on a track that never initialized, so only release() runs then.
      if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
        audioTrack.stop();
      }
      audioTrack.release();
    }
    if (input != null) {
      try {
        input.close();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // Sent last, after the file and the track are released.
    controller.fragment.handler.sendMessage(m);
  }
}
