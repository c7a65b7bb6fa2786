/*
 * Renames the selected recording in appDir to the name typed in the activity's nameEdit, once
 * external storage is mounted. After a successful rename it moves pendingPath along if it pointed
 * at the old file, then refreshes the playlist page. A failed rename or missing storage shows an
 * error toast.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

class RenameListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;

	RenameListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// First check for external storage.

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String oldFileName = String.format("%s/%s.wav", activity.appDir,
			        RecordingList.getSelectedName());
			
			// Get new filename, if given.
			
			String newFileName = String.format("%s/%s.wav",
			        activity.appDir, activity.nameEdit.getText());
			// An unchanged name skips the rename quietly, with no toast and no refresh.
			if (!newFileName.equals(oldFileName)) {
				File newFile = new File(newFileName);
				
				// Pending path has to catch up.
				
				if (new File(oldFileName).renameTo(newFile)) {
					if (oldFileName.equals(activity.pendingPath)) {
						activity.pendingPath = newFileName;
					}
					
					// Refresh the PlaylistFragment held by the pager.
					
					((PlaylistFragment) activity.pagerAdapter.getItem(0)).refresh();
				}
				else {
					activity.toast.setText(activity.getString(R.string.rename_error_toast_text));
					activity.toast.show();
				}
			}
		}
		else {
			activity.toast.setText(activity.getString(R.string.storage_error_toast_text));
			activity.toast.show();
		}
	}
}
