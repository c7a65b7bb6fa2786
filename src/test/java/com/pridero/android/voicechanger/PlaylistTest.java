/*
 * Tests the Playlist page against a fixed folder of files. setUp writes two valid recordings of
 * different ages and two files that must not be listed, then switches to tab 0. The helpers read a
 * row by asking the adapter for a fresh view, and tap a row through performItemClick, which
 * reaches PlaylistFragment.onItemClick. Each test then drives a menu item or a dialog button and
 * checks the files on disk, pendingPath, the pager and the toasts.
 */
package com.pridero.android.voicechanger;

import static com.pridero.android.voicechanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The Playlist page: list, select, Load, Rename, Delete, Share and the menu's refusals. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	VoiceChangerActivity a;
	ListView list;

	/** Two recordings, new.wav the newer; a text file and a broken .wav that are not listed. */
	@Before
	public void setUp() throws Exception {
		a = start();
		// 88200 and 44100 samples at 44100 Hz are 2 s and 1 s. Backdating old.wav to 1000000 ms
		// makes new.wav the newer one.
		writeWav(a.appDir + "/old.wav", tone(300, 88200));
		writeWav(a.appDir + "/new.wav", tone(300, 44100));
		new File(a.appDir + "/old.wav").setLastModified(1000000);
		Files.write(Paths.get(a.appDir, "notes.txt"), "RIFF".getBytes());
		// broken.wav carries the RIFF and WAVE tags but nothing after them, and the count of 2
		// below shows it is left out.
		Files.write(Paths.get(a.appDir, "broken.wav"), "RIFFxxxxWAVE".getBytes());
		tab(a, 0);
		list = (ListView) a.findViewById(R.id.PlaylistListView);
	}

	View row(int position) {
		// A new row view is built on every call, so each check sees the adapter's current data and
		// not a stale view.
		return list.getAdapter().getView(position, null, list);
	}

	String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	boolean checked(int position) {
		return ((CheckBox) row(position).findViewById(R.id.RowCheckBox)).isChecked();
	}

	void tap(int position) {
		list.performItemClick(row(position), position, position);
	}

	@Test
	public void listsValidWavsNewestFirstWithLengths() {
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("new", text(0, R.id.RowNameTextView));
		assertEquals("00:01", text(0, R.id.RowLengthTextView));
		assertEquals("old", text(1, R.id.RowNameTextView));
		assertEquals("00:02", text(1, R.id.RowLengthTextView));
	}

	@Test
	public void selectThenLoadOpensThePlayer() {
		PlayerFragment f = a.pagerAdapter.playerFragment;
		// A nonzero effect is chosen first, so the test can show that Load puts efxPosition back
		// to 0.
		f.efxSpinner.setSelection(3);
		idle();
		assertEquals(3, f.efxPosition);
		// Tapping row 0 and then row 1 must leave only row 1 checked.
		tap(0);
		tap(1);
		assertFalse(checked(0));
		assertTrue(checked(1));
		menuItem(a, R.id.LoadMenuItem);
		assertEquals(1, a.pager.getCurrentItem());
		assertEquals(a.appDir + "/old.wav", a.pendingPath);
		// The time slider's maximum counts samples: 88200 for old.wav.
		assertEquals(88200, f.timeSeekBar.getMax());
		assertTrue(f.playButton.isEnabled());
		assertEquals(0, f.efxPosition);
	}

	@Test
	public void renameRenamesTheFileAndPendingPathFollows() {
		tap(0);
		// pendingPath points at the file being renamed, so the test can check that it is moved
		// along with the file.
		a.pendingPath = a.appDir + "/new.wav";
		menuItem(a, R.id.RenameMenuItem);
		assertEquals("new", a.nameEdit.getText().toString());
		a.nameEdit.setText("renamed");
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(a.appDir, "renamed.wav").exists());
		assertFalse(new File(a.appDir, "new.wav").exists());
		assertEquals(a.appDir + "/renamed.wav", a.pendingPath);
		// The renamed file keeps its place as the newest, at row 0.
		assertEquals("renamed", text(0, R.id.RowNameTextView));

		tap(1);
		// With old.wav gone from disk, the rename can only fail, and it shows the rename error
		// toast.
		new File(a.appDir, "old.wav").delete();
		menuItem(a, R.id.RenameMenuItem);
		a.nameEdit.setText("other");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.rename_error_toast_text), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAsksWithTheNameThenDeletesOnOkOnly() {
		tap(1);
		menuItem(a, R.id.DeleteMenuItem);
		// The delete dialog's message is the bare name, without .wav.
		assertEquals("old", shadowOf(dialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(a.appDir, "old.wav").exists());
		menuItem(a, R.id.DeleteMenuItem);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(a.appDir, "old.wav").exists());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void shareSendsTheSelectedFile() {
		tap(0);
		menuItem(a, R.id.ShareMenuItem);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/wav", share.getType());
		assertEquals(Uri.parse("file://" + a.appDir + "/new.wav"), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void menuNeedsASelectionAndIdlePlayer() {
		menuItem(a, R.id.LoadMenuItem);
		assertEquals(a.getString(R.string.sound_not_selected_error_toast_text), ShadowToast.getTextOfLatestToast());
		tap(0);
		// The playing and recording flags are static, so each is put back to false here, or it
		// would carry over to later tests.
		PlaybackController.playing = true;
		menuItem(a, R.id.ShareMenuItem);
		assertEquals(a.getString(R.string.menu_disabled_error_toast_text), ShadowToast.getTextOfLatestToast());
		PlaybackController.playing = false;
		RecordingController.recording = true;
		// The toast is cleared so the next assertion can only pass if a fresh toast is shown.
		ShadowToast.reset();
		menuItem(a, R.id.LoadMenuItem);
		assertEquals(a.getString(R.string.menu_disabled_error_toast_text), ShadowToast.getTextOfLatestToast());
		RecordingController.recording = false;
		assertEquals(0, a.pager.getCurrentItem());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
