package com.pridero.android.voicechanger;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

  /**
   * Handles buttons pressed to start/stop recording, or play.
   */

class RecordPlayClickListener implements View.OnClickListener {
  final PlayerFragment fragment;

  RecordPlayClickListener(PlayerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.RecBtn) {
      // A fresh editor on each press; RecordNameConfirmListener later reads the typed name from
      // fragment.nameEdit.
      fragment.nameEdit = NameEditorFactory.createNameEditor(fragment.getActivity(),
              fragment.activity.appDir, null);
      new AlertDialog.Builder(fragment.getActivity())
              .setIcon(R.drawable.ic_btn_rec)
              .setTitle(R.string.rec_btn_text)
              .setView(fragment.nameEdit)
              .setPositiveButton(android.R.string.ok, new RecordNameConfirmListener(this))
              .setNegativeButton(android.R.string.cancel, new RecordCancelListener(this))
              .create()
              .show();
    }
    else if (v.getId() == R.id.StopBtn) {
      // Stop halts both recording and playback, whichever one is running.
      fragment.stopRecord();
      fragment.stopPlayback();
    }
    else if (v.getId() == R.id.PlayBtn) {
      // First check for external storage.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        // Position 0 is the unprocessed effect; every other effect goes through synthesizeOrPlay.
        if (fragment.efxPosition == 0) {
          // When normal effect is specified we simply play as is.

          fragment.loadAndPlay(fragment.activity.pendingPath);
        }
        else {
          fragment.synthesizeOrPlay();
        }
      }
      else {
        // With storage unmounted, nothing is played and only a toast is shown.
        fragment.activity.toast.setText(fragment.getString(R.string.storage_error_toast_text));
        fragment.activity.toast.show();
      }
    }
  }
}
