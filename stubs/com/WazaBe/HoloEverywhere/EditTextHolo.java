/*
 * Stand-in for HoloEverywhere's EditTextHolo, which no package registry serves: a plain EditText.
 */
package com.WazaBe.HoloEverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextHolo extends EditText {
	public EditTextHolo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
