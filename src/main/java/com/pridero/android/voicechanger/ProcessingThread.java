/*
 * Runs the chosen effect off the UI thread. The fragment's efxPosition picks one activity call
 * that reads pendingPath and writes synthFile. Whatever the position, it then sends message 6,
 * which PlayerHandler handles by marking synthesis done and playing synthFile.
 */
package com.pridero.android.voicechanger;

import android.os.Message;

class ProcessingThread extends Thread {
	VoiceChangerActivity activity;
	PlayerFragment fragment;
	
	public ProcessingThread(VoiceChangerActivity activity, PlayerFragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
    switch (fragment.efxPosition) {
      case 1:
        activity.Reversing(activity.pendingPath, activity.synthFile, activity.tempFile,
        fragment.tempoValue);
        break;

      case 2:
        // The target length shrinks as tempo rises: 44100 samples at tempoValue +50 gives
        // 44100*100/150 = 29400.
        activity.Resampling(activity.pendingPath, activity.synthFile,
          WavUtils.getSampleCount(activity.pendingPath) * 100 / (100 + fragment.tempoValue));
        break;

      case 3:
        activity.TimeStretching(activity.pendingPath, activity.synthFile,
            fragment.tempoValue);
        break;

      case 4:
        activity.PitchShifting(activity.pendingPath, activity.synthFile, fragment.pitchValue);
        break;

      case 5:
        activity.PitchShiftingFP(activity.pendingPath, activity.synthFile, fragment.pitchValue);
        break;

      case 6:
        activity.Robotization(activity.pendingPath, activity.synthFile);
        break;

      // Position 0, or any other unmatched value, processes nothing, yet message 6 is still sent
      // below.
      default:
        break;
    }

    // Tell the UI thread in PlayerFragment that processing is done.
    
    Message m = Message.obtain();
    m.what = 6;
    fragment.handler.sendMessage(m);
	}
}
