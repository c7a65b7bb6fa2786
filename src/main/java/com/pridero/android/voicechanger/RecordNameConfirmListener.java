package com.pridero.android.voicechanger;

import android.content.DialogInterface;
import android.os.Environment;

class RecordNameConfirmListener implements DialogInterface.OnClickListener {
	final RecordPlayClickListener parent;

	RecordNameConfirmListener(RecordPlayClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Here we check state of external storage.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// pendingPath is set before record() so that record() sees the new name; empty text yields
			// appDir + "/.wav".
			parent.fragment.activity.pendingPath = String.format("%s/%s.wav",
			        parent.fragment.activity.appDir,
			        parent.fragment.nameEdit.getText().toString());
			parent.fragment.record();
		}
		else {
			parent.fragment.activity.toast.setText(parent.fragment.getString(R.string.storage_error_toast_text));
			parent.fragment.activity.toast.show();
		}
	}
}
