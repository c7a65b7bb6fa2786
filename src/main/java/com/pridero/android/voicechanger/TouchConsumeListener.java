package com.pridero.android.voicechanger;

import android.view.MotionEvent;
import android.view.View;

/**
 * @file TouchConsumeListener.java  Touch eater
 *
 * Consumes all touch events on the view it is set on.
 */

class TouchConsumeListener implements View.OnTouchListener {
  final VoiceChangerActivity activity;

  TouchConsumeListener(VoiceChangerActivity activity) {
    this.activity = activity;
  }

  /**
   * Returning true marks every touch as handled, so the view's own touch handling never runs.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Consume touch events.

    return true;
  }
}
