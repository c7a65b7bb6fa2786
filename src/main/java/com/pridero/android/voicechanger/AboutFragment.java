/*
 * Builds the about page text from string resources plus the installed package's version name and
 * shows it in a text view once the host activity exists. onCreateView inflates the layout first;
 * onActivityCreated then finds the text view through the activity, so it depends on that view
 * already being in the activity's hierarchy.
 */
package com.pridero.android.voicechanger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class AboutFragment extends SherlockFragment {
	// UI
	TextView aboutTextView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // Starts empty so that if the package lookup fails, the version line still shows its label
	    // followed by nothing.
	    String versionName = new String();
	    try {
	    	// Flags 0 asks the package manager for basic package info only, which is enough to
	    	// read versionName.
	    	versionName = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
	    } catch (Exception e) {
			// A lookup failure is only logged; the about text is still built and shown.
			e.printStackTrace();
		}
	    
	    // Show the about info
	    String about = new StringBuilder()
	    				   .append(getString(R.string.program_name))
	    				   .append("\n")
	    				   .append(getString(R.string.version))
	    				   .append(" ")
	    				   .append(versionName)
	    				   .append("\n\n")
	    				   .append("[ ")
	    				   .append(getString(R.string.program))
	    				   .append(" ]\n")
	    				   .append(getString(R.string.program_copyright))
	    				   .append("\n")
	    				   .append(getString(R.string.programer_blog))
	    				   .append("\n")
	    				   .append(getString(R.string.programer_email))
	    				   .append("\n\n")
	    				   .append("[ ")
	    				   .append(getString(R.string.logo))
	    				   .append(" ]\n")
	    				   .append(getString(R.string.logo_hp))
	    				   .append("\n\n")
	    				   .append("[ ActionBarSherlock ]\n")
	    				   .append(getString(R.string.actionbarsherlock_copyright))
	    				   .append("\n")
	    				   .append(getString(R.string.apache_license_url))
	    				   .append("\n\n")
	    				   .append("[ HoloEverywhere ]\n")
	    				   .append(getString(R.string.holoeverywhere_copyright))
	    				   .toString();
	    
	    // Looked up through the activity rather than the fragment's own view, so this only
	    // succeeds after the inflated layout has been attached.
	    aboutTextView = (TextView)this.getActivity().findViewById(R.id.AboutTextView);
	    aboutTextView.setText(about);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container the fragment supplies no view at all.
		if (container == null) {
	        return null;
	    }
	    // Passes false because the fragment manager attaches the returned view itself.
	    return inflater.inflate(R.layout.about_fragment, container, false);
	}
}
