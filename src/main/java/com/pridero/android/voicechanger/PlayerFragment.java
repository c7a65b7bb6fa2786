/*
 * Drives the record and playback screen. onAttach keeps the hosting VoiceChangerActivity, whose
 * fields pendingPath, selectedFile and synthFile carry the file paths. onActivityCreated looks up
 * the views, attaches the listeners and only then creates the RecordingController and
 * PlaybackController, so record, loadAndPlay and the stop methods must not run earlier.
 * synthesizeOrPlay starts a ProcessingThread on the first request and plays the synthesized file
 * once the synthesized flag is set. onStop halts both controllers before the fragment stops.
 */
package com.pridero.android.voicechanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;

/*
 * Player fragment.
 */
public class PlayerFragment extends SherlockFragment {
	// Controllers
	RecordingController recorder;
	/**
	 * Created in onActivityCreated; null until then.
	 */
	PlaybackController player;
	
	/**
	 * Set in onAttach and used as the source of every path this fragment records to or plays from.
	 */
	VoiceChangerActivity activity;
	
	// UI
	Button recButton;
	Button stopButton;
	Button playButton;
	CheckBox loopCheckBox;
	Spinner efxSpinner;
	TextView timeTextView;
	TextView tempoTextView;
	TextView pitchTextView;
	TextView recGainTextView;
	SeekBar timeSeekBar;
	SeekBar tempoSeekBar;
	SeekBar pitchSeekBar;
	SeekBar recGainSeekBar;
	EditText nameEdit;
	/**
	 * Holds the indeterminate, non-cancelable dialog that synthesizeOrPlay opens while processing
	 * runs.
	 */
	ProgressDialog processingDialog;
	
	// Listeners
	View.OnClickListener clickListener = new RecordPlayClickListener(this);
	
	// Handler
	Handler handler = new PlayerHandler(this);
	
	// Tracking
	boolean synthesized = false;
	boolean seeking = false;
	/**
	 * Set to the wall-clock time in milliseconds when synthesis starts.
	 */
	long startTime;
	long stopTime;
	
	// Seek bar positions
	int efxPosition = 0;
	int tempoValue = 0;
	int pitchValue = 0;
	double recGain = 1.0d;
	
	/**
	 * Starts a recording into the activity's pending path; the UI is reset first so record and play
	 * stay disabled while it runs.
	 */
	void record()
	{
		// Runs first so the record and play buttons are disabled and stop is enabled before the
		// recorder starts, and the time bar and effect choice go back to zero.
		resetUi();
		
		// Recording settings
		recorder.setFilePath(activity.pendingPath);
		
		// Do it
		recorder.startRecording();
	}
	
	/**
	 * Marks the path as the selected file, positions the player at the time bar's current
	 * progress, then starts playback with the buttons already in the playing state.
	 */
	void loadAndPlay(String fullPath)
	{
		setPlayingState();
		
		// Playback settings
		activity.selectedFile = fullPath;
		// Seeking comes before the path is set, so playback resumes from where the user left the
		// bar instead of always starting at zero.
		player.seek(timeSeekBar.getProgress());
		player.setFilePath(fullPath);

		// Do it
		player.startPlayback();
	}
	
	/**
	 * Both stop methods are also called from onStop, whether or not anything is running.
	 */
	void stopRecord()
	{
		recorder.stop();
	}
	
	/**
	 * Restores the idle button state; play is enabled only when the file exists on disk, so a
	 * missing recording cannot be played.
	 */
	void updateButtons(String fullPath)
	{
		recButton.setEnabled(true);
		stopButton.setEnabled(false);
		playButton.setEnabled(new File(fullPath).exists());
		timeSeekBar.setProgress(0);
	}
	
	void stopPlayback()
	{
		player.stop();
	}
	
	/**
	 * Clears the time display and sets the bar's maximum to the file's sample count, so bar
	 * progress is measured in samples.
	 */
	void setDuration(String fullPath)
	{
		timeTextView.setText("00:00");
		timeSeekBar.setProgress(0);
		int duration = WavUtils.getSampleCount(fullPath);
		timeSeekBar.setMax(duration);
	}
	
	void synthesizeOrPlay()
	{
		// Synthesizes only on the first request; later requests reuse activity.synthFile.
		if (!synthesized) {
			startTime = System.currentTimeMillis();
			
			// Show the processing dialog
			String message = new StringBuilder().append(getString(R.string.processing_msg)).append("...").toString();
			// The arguments make the dialog indeterminate and non-cancelable, so the user cannot
			// dismiss it while the thread runs.
			processingDialog = ProgressDialog.show(getActivity(), "", message, true, false);
			
			// The thread receives both the activity, for its paths, and this fragment.
			new ProcessingThread(activity, this).start();
		} else {
			loadAndPlay(activity.synthFile);
		}
	}

	/**
	 * Puts the screen into the recording state and sets the time bar maximum to 0, so no seeking
	 * is possible until a duration is set again.
	 */
	void resetUi()
	{
		recButton.setEnabled(false);
		stopButton.setEnabled(true);
		playButton.setEnabled(false);
		timeTextView.setText("00:00");
		timeSeekBar.setProgress(0);
		timeSeekBar.setMax(0);
		efxSpinner.setSelection(0);
	}
	
	/**
	 * Same button states as resetUi, but leaves the time bar and effect selection unchanged so
	 * playback can start from the chosen position.
	 */
	void setPlayingState()
	{
		recButton.setEnabled(false);
		stopButton.setEnabled(true);
		playButton.setEnabled(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Get references to UI
		recButton = (Button)getActivity().findViewById(R.id.RecBtn);
		stopButton = (Button)getActivity().findViewById(R.id.StopBtn);
		playButton = (Button)getActivity().findViewById(R.id.PlayBtn);
		loopCheckBox = (CheckBox)getActivity().findViewById(R.id.LoopCheckBox);
		efxSpinner = (Spinner)getActivity().findViewById(R.id.EfxSpinner);
		timeTextView = (TextView)getActivity().findViewById(R.id.TimeTextView);
		tempoTextView = (TextView)getActivity().findViewById(R.id.TempoTextView);
		pitchTextView = (TextView)getActivity().findViewById(R.id.PitchTextView);
		recGainTextView = (TextView)getActivity().findViewById(R.id.RecGainTextView);
		timeSeekBar = (SeekBar)getActivity().findViewById(R.id.TimeSeekBar);
		tempoSeekBar = (SeekBar)getActivity().findViewById(R.id.TempoSeekBar);
		pitchSeekBar = (SeekBar)getActivity().findViewById(R.id.PitchSeekBar);
		recGainSeekBar = (SeekBar)getActivity().findViewById(R.id.RecGainSeekBar);
		
		// Set listeners
		recButton.setOnClickListener(clickListener);
		stopButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		String[] efxs = getResources().getStringArray(R.array.efx_spinner_items);
		// The adapter takes this fragment as well as the activity and fills the spinner from the
		// efx_spinner_items string array.
		ArrayAdapter<String> efxSpinnerAdapter = new FontArrayAdapter(this, getActivity(), android.R.layout.simple_spinner_item, efxs);
		efxSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		efxSpinner.setAdapter(efxSpinnerAdapter);
		efxSpinner.setOnItemSelectedListener(new EffectSelectListener(this));
		timeSeekBar.setOnSeekBarChangeListener(new SeekTimeListener(this));
		tempoSeekBar.setOnSeekBarChangeListener(new PercentSeekListener(this));
		pitchSeekBar.setOnSeekBarChangeListener(new PitchSeekListener(this));
		recGainSeekBar.setOnSeekBarChangeListener(new GainSeekListener(this));
		
		// Set initial state
		playButton.setEnabled(false);
		stopButton.setEnabled(false);
		tempoSeekBar.setEnabled(false);
		pitchSeekBar.setEnabled(false);
		
		// Initialize recording and playback
		recorder = new RecordingController(this);
		player = new PlaybackController(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a VoiceChangerActivity.
		this.activity = (VoiceChangerActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is inflated.
		if (container == null) {
	        return null;
	    }
	    return inflater.inflate(R.layout.player_fragment, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops recording and playback before super.onStop so neither keeps running after the
		// screen goes away.
		stopRecord();
		stopPlayback();
		
		super.onStop();
	}
}
