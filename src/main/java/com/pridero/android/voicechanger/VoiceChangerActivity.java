/*
 * Hosts the three pages (playlist, player and about) in a ViewPager kept in sync with action bar
 * tabs, owns the shared file paths, and loads the native dsp library that declares the effect
 * functions. onCreate builds the paths, creates the hidden system directory, then wires the pager
 * and tabs. Selecting a tab moves the pager, and a page change selects the tab, rebuilds the
 * options menu and refreshes the page's fragment. The options menu and its handling depend on the
 * current page. showPlayer records a pending path and switches to the player tab, and
 * onPageSelected applies that path to the player.
 */
package com.pridero.android.voicechanger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.newrelic.agent.android.NewRelic;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/*
 * Main activity
 */
public class VoiceChangerActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
	// UI
	PagerAdapter pagerAdapter;
	/**
	 * Selected tab changes move this pager, and its page changes select the matching tab, so the
	 * two always show the same index.
	 */
	ViewPager pager;
	/**
	 * Holds the most recent name editor, the one placed in the open rename or save dialog.
	 */
	EditText nameEdit;
	
	/*
	 * Paging support
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		/**
		 * Kept only for reference; the fragment manager comes from it in the constructor.
		 */
		SherlockFragmentActivity activity;
		// Fragments
		PlaylistFragment playlistFragment;
		PlayerFragment playerFragment;
		AboutFragment aboutFragment;
		
		/**
		 * All three fragments are created once here, and getItem always returns these same
		 * instances, which lets onPageSelected cast and call into them directly.
		 */
		public PagerAdapter(SherlockFragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			this.activity = activity;
			// Create fragments
			playlistFragment = new PlaylistFragment();
			playerFragment = new PlayerFragment();
			aboutFragment = new AboutFragment();
		}
		
		@Override
		public int getCount() {
			// Three pages, matching the three tabs added in onCreate.
			return 3;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Any position outside 0 to 2 falls through and returns null.
			Fragment f = null;
			switch(position) {
				case 0:
					f = playlistFragment;
					break;
					
				case 1:
					f = playerFragment;
					break;
					
				case 2:
					f = aboutFragment;
					break;
					
				default:
					break;
			}
			return f;
		}
	}
	
	// Messages
	Toast toast;
	
	// IO
	String storageDir;
	/**
	 * The external storage root with "/SampleVoiceChanger" appended, e.g.
	 * "/sdcard/SampleVoiceChanger" when storage is "/sdcard".
	 */
	String appDir;
	/**
	 * appDir with "/.system" appended, e.g. "/sdcard/SampleVoiceChanger/.system"; it holds the
	 * synth and temp files.
	 */
	String systemDir;
	String tempFile;
	/**
	 * Its existence is what the save and instant share menu items check before acting.
	 */
	String synthFile;
	/**
	 * Set by the player whenever it loads a file for playback.
	 */
	String selectedFile;
	/**
	 * Raised by showPlayer and cleared in onPageSelected once the player has applied pendingPath.
	 */
	boolean pendingLoad = false;
	/**
	 * Path the player loads when pendingLoad is set; the player also records into it.
	 */
	String pendingPath = null;
	
	// Native code loading and bindings
    static {
       // Runs when the class is initialized and loads libdsp.so; if the library is missing, class
       // loading fails with UnsatisfiedLinkError.
       System.loadLibrary("dsp");
    }
    /**
     * Implemented in the dsp library; each entry point takes input and output file paths plus the
     * parameters shown.
     */
    public static native void Reversing(String inputPath, String outputPath, String tempPath, int blockSize);
    public static native void TimeStretching(String inputPath, String outputPath, int stretchPercent);
    public static native void Resampling(String inputAbsolutePath, String outputAbsolutePath, int outSampleCount);
    public static native void PitchShifting(String inputPath, String outputPath, int halfTone);
    public static native void PitchShiftingFP(String inputPath, String outputPath, int halfTone);
    public static native void Robotization(String inputAbsolutePath, String outputAbsolutePath);
    
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// The ad is requested after the default back handling has run.
    	AdBuddiz.showAd(this);
	}

	@SuppressLint("ShowToast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Paths
        storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        appDir = new StringBuilder()
        			.append(storageDir)
        			.append("/SampleVoiceChanger")
        			.toString();
        systemDir = new StringBuilder()
        			.append(appDir)
        			.append("/.system")
        			.toString();
        // mkdirs also creates appDir when it is missing, so one call prepares both directories;
        // its result is not checked.
        File systemDirFile = new File(systemDir);
        if (!systemDirFile.exists()) {
        	systemDirFile.mkdirs();
        }
        synthFile = new StringBuilder()
        			.append(systemDir)
        			.append("/synth.wav")
        			.toString();
        tempFile = new StringBuilder()
    				.append(systemDir)
    				.append("/temp.pcm")
    				.toString();
        
        // Create paging adapter
        pagerAdapter = new PagerAdapter(this);
        
        // Setup navigation bar
        pager = (ViewPager)findViewById(R.id.Pager);
        // This activity serves as both the pager's page listener and the tabs' listener, which
        // keeps the two in sync.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // The touch listener receives this activity.
        pager.setOnTouchListener(new TouchConsumeListener(this));
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowTitleEnabled(false);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText(R.string.playlist_tab_text).setTabListener(this));
        bar.addTab(bar.newTab().setText(R.string.player_tab_text).setTabListener(this));
        bar.addTab(bar.newTab().setText(R.string.about_tab_text).setTabListener(this));

        // Selecting tab 1 calls onTabSelected, which moves the pager, so the app opens on the
        // player page.
        bar.getTabAt(1).select();
        
        // A single toast is created once; later messages reuse it through setText and show.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        
        // Set app id to Ad Buddiz
        AdBuddiz.setPublisherKey(getResources().getString(R.string.adbuddiz_key));
        // Ads are cached here so onBackPressed can show one without waiting for a load.
        AdBuddiz.cacheAds(this);
        
        // Init New Relic
        NewRelic.withApplicationToken(
        		getResources().getString(R.string.new_relic_token)
        	).start(this.getApplication());
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The player menu is the default, used for page 1 and any index not matched below.
		int id = R.menu.player_menu;
		
		switch (pager.getCurrentItem()) {
			case 0:
				id = R.menu.playlist_menu;
				break;
				
			case 2:
				id = R.menu.about_menu;
				break;
                
            default:
            	break;
		}
		
        getSupportMenuInflater().inflate(id, menu);
        
        return true;
    }

	/**
	 * Closes any Closeable and swallows failures, so cleanup in finally blocks cannot throw.
	 */
	void closeQuietly(Closeable closeable) 
	{
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception ignored) { }
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Copy file like a boss
	boolean copyFile(String sourcePath, String targetPath)
	{
		// Returns true only when the whole transfer finishes; any exception is logged and the
		// method returns false.
		boolean isOk = false;
		FileChannel srcChannel = null;
		FileChannel targetChannel = null;
		
		try {
			srcChannel = new FileInputStream(sourcePath).getChannel();
			targetChannel = new FileOutputStream(targetPath).getChannel();
			// Copies srcChannel.size() bytes into the target starting at position 0;
			// FileOutputStream has already truncated or created the target.
			targetChannel.transferFrom(srcChannel, 0, srcChannel.size());
			isOk = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(srcChannel);
			closeQuietly(targetChannel);
		}
		
		return isOk;
	}
	
	/**
	 * Stores the path and switches to the player tab; the load itself happens in onPageSelected
	 * once page 1 becomes current.
	 */
	void showPlayer(String fullPath)
	{
		pendingLoad = true;
		pendingPath = fullPath;
		getSupportActionBar().getTabAt(1).select();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		
		switch (pager.getCurrentItem()) {
			case 0: // List
				// Playlist actions are refused while the static playback or recording flags are
				// set, so a file cannot be changed while it is in use.
				if (!PlaybackController.playing && !RecordingController.recording) {
					if (RecordingList.hasSelection()) {
						// The selected name carries no extension; every action builds
						// appDir/name.wav from it, e.g. "take1" becomes
						// "/sdcard/SampleVoiceChanger/take1.wav".
						String original = RecordingList.getSelectedName();
                        if (item.getItemId() == R.id.LoadMenuItem) {
                        	// Load and play in the player screen
                        	showPlayer(
                        			String.format("%s/%s.wav", appDir, original)
                        		);
                        	isHandled = true;
                        	
                        } else if (item.getItemId() == R.id.RenameMenuItem) {
                        	// Rename
                        	nameEdit = NameEditorFactory.createNameEditor(this, appDir, original);
                        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        	builder.setIcon(R.drawable.ic_menu_rename)
                        		   .setTitle(R.string.rename_menu_item_text)
                        		   .setView(nameEdit)
                               	   .setPositiveButton(
                               			   android.R.string.ok, 
                               			   new RenameListener(this)
                               	   )
                               	   .setNegativeButton(
                               			   android.R.string.cancel, 
                               			   new RenameCancelListener(this)
                               	   )
                               	   .create().show();
                        	isHandled = true;
                        	
                        } else if (item.getItemId() == R.id.DeleteMenuItem) {
                        	// Delete
                        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        	builder.setIcon(R.drawable.ic_menu_delete)
                        		   .setTitle(R.string.delete_menu_item_text)
                        		   .setMessage(original)
                        		   .setPositiveButton(
                               			   android.R.string.ok, 
                               			   new DeleteListener(this)
                               	   		   )
                               	   .setNegativeButton(
                               			   android.R.string.cancel, 
                               			   new DeleteCancelListener(this)
                               	   		   )
                               	   .create().show();
                        	isHandled = true;
                        	
                        } else if (item.getItemId() == R.id.ShareMenuItem) {
                        	// Share
                        	startActivity(
                        		IntentUtils.shareWavIntent(
	                        		String.format("file://%s/%s.wav", appDir, original)
	                        	)
	                        );
                        	isHandled = true;
                        	
                        } else {
                        	// Unrecognised item ids on this page are still reported as handled.
                        	isHandled = true;
                        }
					} else {
						toast.setText(getString(R.string.sound_not_selected_error_toast_text));
						toast.show();
						isHandled = true;
					}
				} else {
					toast.setText(getString(R.string.menu_disabled_error_toast_text));
					toast.show();
					isHandled = true;
				}
                break;
                
            case 1: // Player
                // Both player actions need a synthesized file, so they first check that synthFile
                // exists.
                if (item.getItemId() == R.id.SaveMenuItem) {
                	// Check if we have a synthesized file
                	if ((new File(synthFile)).exists()) {
                		// A null initial name makes the editor start with a yyyyMMdd-HHmmss
                		// timestamp.
                		nameEdit = NameEditorFactory.createNameEditor(this, appDir, null);
                		AlertDialog.Builder builder = new AlertDialog.Builder(this);
                		builder.setIcon(R.drawable.ic_menu_save)
                			   .setTitle(R.string.save_menu_item_text)
                			   .setView(nameEdit)
                			   .setPositiveButton(
                        			   android.R.string.ok, 
                        			   new SaveListener(this)
                        	   )
                        	   .setNegativeButton(
                        			   android.R.string.cancel, 
                        			   new SaveCancelListener(this)
                        	   )
                        	   .create().show();
                		isHandled = true;
                	} else {
                		toast.setText(getString(R.string.not_yet_synth_error_toast_text));
                		toast.show();
                		isHandled = true;
                	}
                	
                } else if (item.getItemId() == R.id.InstantShareMenuItem) {
                	// Check if we have a synthesized file
                	if ((new File(synthFile)).exists()) {
                		startActivity(
                			IntentUtils.shareWavIntent(
                				"file://" + synthFile
                			)
                		);
                		isHandled = true;
                	} else {
                		toast.setText(getString(R.string.not_yet_synth_error_toast_text));
                		toast.show();
                		isHandled = true;
                	}
                }
                break;
                
            case 2: // About
            	if (item.getItemId() == R.id.RateMenuItem) {
            		startActivity(
            			IntentUtils.viewIntent(
            				getString(R.string.program_url)
                		)
               		);
            		isHandled = true;
            		
            	} else if (item.getItemId() == R.id.WebsiteMenuItem) {
            		startActivity(
            			IntentUtils.viewIntent(
            				getString(R.string.programer_blog)
                		)
               		);
            		isHandled = true;
            		
            	} else if (item.getItemId() == R.id.EmailMenuItem) {
            		startActivity(
            			IntentUtils.sendToIntent(
            				"mailto:" + getString(R.string.programer_email)
                		)
               		);
            		isHandled = true;
            	}
            	break;
                
            // Any other page index consumes the item.
            default:
            	isHandled = true;
            	break;
        }
		
		return isHandled;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) {
		// Keeps the action bar tab in step when the user swipes.
		getSupportActionBar().getTabAt(position).select();
		
		// Reset invisible option menu buttons
		invalidateOptionsMenu();
		
		switch(position) {
			case 0: // Playlist
				// Reloads the playlist each time it is shown, so renames, deletions and saves made
				// elsewhere appear.
				PlaylistFragment pf = (PlaylistFragment)pagerAdapter.getItem(0);
				pf.refresh();
			break;
			
			case 1: // Player			
				PlayerFragment sf = (PlayerFragment)pagerAdapter.getItem(1);
				// A pending path is applied only once: buttons, then duration, then the effect
				// reset, after which the flag is cleared.
				if (pendingLoad) {
					// Refresh buttons and duration
					sf.updateButtons(pendingPath);
					sf.setDuration(pendingPath);
					
					// Reset spinner
					sf.efxSpinner.setSelection(0);
					
					// Turn off
					pendingLoad = false;
				}
			break;
			
			default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
    	super.onStop();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Moving the pager here calls onPageSelected, which does the per-page refresh.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
