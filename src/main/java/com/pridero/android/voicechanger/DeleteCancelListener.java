/*
 * Dialog button handler whose click does nothing, so pressing that button changes no file, list or
 * activity state.
 */
package com.pridero.android.voicechanger;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
	final VoiceChangerActivity activity;
	
	DeleteCancelListener(VoiceChangerActivity activity) {
		this.activity = activity;
	}	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action for cancel.
	}
}
