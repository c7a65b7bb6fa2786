/*
 * Stand-in for HoloEverywhere's dialog builder, which no package registry serves: a plain
 * AlertDialog.Builder with the short-named setters the app calls.
 */
package com.WazaBe.HoloEverywhere;

import android.app.AlertDialog;
import android.content.Context;

public class a extends AlertDialog.Builder {
	public a(Context context) {
		super(context);
	}

	/** Sets the icon. */
	public a c(int iconId) {
		setIcon(iconId);
		return this;
	}

	/** Sets the title. */
	public a a(int titleId) {
		setTitle(titleId);
		return this;
	}

	/** Sets the message. */
	public a b(CharSequence message) {
		setMessage(message);
		return this;
	}
}
