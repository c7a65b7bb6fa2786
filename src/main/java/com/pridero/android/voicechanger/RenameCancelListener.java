/*
 * Dialog button handler whose click does nothing, leaving the selected recording's name and the
 * list unchanged.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;

	RenameCancelListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action for cancel.
	}
}
