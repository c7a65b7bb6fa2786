package com.pridero.android.voicechanger;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import com.WazaBe.HoloEverywhere.EditTextHolo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NameEditorFactory {
	/**
	 * Prefills initialName, or the current time as yyyyMMdd-HHmmss when it is null; the text is
	 * preselected so typing replaces it.
	 */
	public static EditText createNameEditor(Activity activity, String appDir, String initialName)
	{
		// Restrict filename length so that directory, separator, name and ".wav" fit in 255 characters
		InputFilter lengthFilter = new InputFilter.LengthFilter(
				255 - (appDir.length() + 1 + 4)
			);
		
		// Only allow for safe filename
		InputFilter fileNameFilter = new FileNameFilter();
		
		// Array for filters
		InputFilter[] filters = {
				lengthFilter,
				fileNameFilter
		};
		
		// Create and prepare name editor
		EditTextHolo editText = new EditTextHolo(activity, null);
		editText.setFilters(filters);
		if (initialName == null) {
			editText.setText(
				new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
			);
		} else {
			editText.setText(initialName);
		}
		editText.selectAll();
		
		return editText;
	}
}
