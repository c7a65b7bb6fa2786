package com.pridero.android.voicechanger;

import android.content.Intent;
import android.net.Uri;

/**
 * @file IntentUtils.java  Intent factory
 *
 * Provides convenience to make Intent() objects more easily.
 */

public class IntentUtils {

  /**
   * Creates framework Intent for WAV viewing by installed player.
   *
   * @return intent with 'view .wav' request for any application
   */

  public static Intent viewIntent(String filePath) {
    // The path goes to Uri.parse as given, so the caller decides whether it carries a scheme.
    Uri wavPath = Uri.parse(filePath);
    return new Intent(Intent.ACTION_VIEW, wavPath);
  }

  /**
   * Same Uri as viewIntent, but wrapped in ACTION_SENDTO.
   */
  public static Intent sendToIntent(String filePath) {
    Uri wavPath = Uri.parse(filePath);
    return new Intent(Intent.ACTION_SENDTO, wavPath);
  }

  public static Intent shareWavIntent(String filePath) {
    Uri wavPath = Uri.parse(filePath);
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    // ACTION_SEND receivers read this MIME type and the EXTRA_STREAM Uri to pick up the file.
    shareIntent.setType("audio/wav").putExtra(Intent.EXTRA_STREAM, wavPath);
    return shareIntent;
  }
}
