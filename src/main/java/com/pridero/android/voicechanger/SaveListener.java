/*
 * Copies the synthesized output file to appDir under the name typed in nameEdit, once external
 * storage is mounted. It shows an error toast if copyFile reports failure or if storage is
 * missing.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;
import android.os.Environment;

class SaveListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;

	SaveListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// First check for external storage.

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String oldFileName = activity.synthFile;
			String newFileName = String.format("%s/%s.wav",
			        activity.appDir, activity.nameEdit.getText().toString());
			// A successful copy gives no feedback and does not refresh the playlist.
			if (!activity.copyFile(oldFileName, newFileName)) {
				activity.toast.setText(activity.getString(R.string.save_error_toast_text));
				activity.toast.show();
			}
		}
		else {
			activity.toast.setText(activity.getString(R.string.storage_error_toast_text));
			activity.toast.show();
		}
	}
}
