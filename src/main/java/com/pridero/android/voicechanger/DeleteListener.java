/*
 * Deletes the recording selected in RecordingList, found at appDir/name.wav, once external storage
 * is mounted. On success it flags a reload if that file was the pending one and refreshes the
 * playlist page. A failed delete or missing storage shows an error toast.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

class DeleteListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;

	DeleteListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// First check for external storage.

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Needs a selection: with selectedIndex at -1, getSelectedName() calls get(-1) on the
			// list and throws.
			String thisFileName = String.format("%s/%s.wav", activity.appDir,
			        RecordingList.getSelectedName());
			File thisFile = new File(thisFileName);
			
			// If it worked, refresh the list.
			
			if (thisFile.delete()) {
				// This is a full string compare, so it matches only when pendingPath has the same
				// appDir/name.wav form.
				if (thisFileName.equals(activity.pendingPath)) {
					activity.pendingLoad = true;
				}
				
				// Pull up PlaylistFragment from pager and refresh.
				
				((PlaylistFragment) activity.pagerAdapter.getItem(0)).refresh();
			}
			else {
				activity.toast.setText(activity.getString(R.string.delete_error_toast_text));
				activity.toast.show();
			}
		}
		else {
			activity.toast.setText(activity.getString(R.string.storage_error_toast_text));
			activity.toast.show();
		}
	}
}
