/*
 * Dialog button handler whose click does nothing, so no copy of the synthesized file is written.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;

class SaveCancelListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;

	SaveCancelListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action for cancel.
	}
}
