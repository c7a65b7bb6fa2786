/*
 * Cancel handler for the record-name dialog built in RecordPlayClickListener; its click does
 * nothing, so no recording starts.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;

class RecordCancelListener implements DialogInterface.OnClickListener {
	final RecordPlayClickListener parent;

	RecordCancelListener(RecordPlayClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action for cancel.
	}
}
