/*
 * Exercises the Player page's Rec, Stop, Play and Loop, its error paths and its slider labels,
 * through Robolectric's shadows of AudioRecord, AudioTrack and the external storage state. The
 * track listener copies each buffer written to the AudioTrack into played, then blocks on the
 * seeked latch. Playback therefore pauses after its first write until a test has finished moving
 * the time slider. Tests that do not seek count the latch down before playing. Background threads
 * update the UI through the main looper, which TestSupport.await and the loop in the play test
 * keep running.
 */
package com.pridero.android.voicechanger;

import static com.pridero.android.voicechanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Rec, Stop, Play, Loop and the sliders of the Player page. */
@RunWith(RobolectricTestRunner.class)
public class RecordPlayTest {
	/**
	 * Filled on the playback thread and read on the test thread, so both sides lock on the stream
	 * itself.
	 */
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	final CountDownLatch seeked = new CountDownLatch(1);
	final ShadowAudioTrack.OnAudioDataWrittenListener track = (t, data, format) -> {
		synchronized (played) {
			played.write(data, 0, data.length);
		}
		try {
			seeked.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	};

	@After
	public void tearDown() {
		// The listener is registered through a static method, so it is removed after each test to
		// keep it out of later ones.
		ShadowAudioTrack.removeAudioDataListener(track);
	}

	int played() {
		synchronized (played) {
			return played.size();
		}
	}

	@Test
	public void recordNamesTheFileAppliesGainAndStopsWithAValidWav() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		AtomicInteger reads = new AtomicInteger();
		// The first read is all 7s; then the samples 1000 and 20000 in turn.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				boolean first = reads.getAndIncrement() == 0;
				for (int i = offset; i + 1 < offset + size; i += 2) {
					// Byte offsets 0, 4, 8 and so on start even-numbered samples, so the samples
					// go 1000, 20000, 1000 and so on.
					int sample = first ? 7 : (i - offset) % 4 == 0 ? 1000 : 20000;
					data[i] = (byte) sample;
					data[i + 1] = (byte) (sample >> 8);
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				return size;
			}
		});
		// Progress 16 is +6 dB: 1000 * 10^(6/20) ≈ 1995, while 20000 * 1.995 ≈ 39905 is clipped to
		// 32767.
		f.recGainSeekBar.setProgress(16);

		f.recButton.performClick();
		assertTrue(f.nameEdit.getText().toString().matches("\\d{8}-\\d{6}"));
		// 300 characters are cut to 250 minus the length of appDir. The text "a/b" and the newline
		// added next are both rejected, so the name stays "take".
		f.nameEdit.setText(new String(new char[300]).replace('\0', 'x'));
		assertEquals(250 - a.appDir.length(), f.nameEdit.length());
		f.nameEdit.setText("take");
		f.nameEdit.append("a/b");
		f.nameEdit.append("\n");
		assertEquals("take", f.nameEdit.getText().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.appDir + "/take.wav", a.pendingPath);
		// The time label leaving 00:00 shows that samples are being recorded.
		await(() -> !f.timeTextView.getText().toString().equals("00:00"));
		assertFalse(f.recButton.isEnabled());
		f.stopButton.performClick();
		await(() -> f.playButton.isEnabled());

		short[] samples = readWav(a.pendingPath);
		// The first read, all 7s, is not in the file; each later read adds 22050 samples.
		assertEquals((reads.get() - 1) * 44100 / 2, samples.length);
		assertEquals(1995, samples[0]);
		assertEquals(32767, samples[1]);
		assertEquals(samples.length, f.timeSeekBar.getMax());

		f.recButton.performClick();
		// Cancelling a second Rec must keep pendingPath, leave recording off and add no file to
		// appDir.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(a.appDir + "/take.wav", a.pendingPath);
		assertFalse(RecordingController.recording);
		assertEquals(2, new File(a.appDir).list().length);
	}

	@Test
	public void playSendsTheFileFromThePositionAndFollowsASeek() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		a.pendingPath = a.appDir + "/p.wav";
		writeWav(a.pendingPath, tone(300, 30000));
		byte[] file = Files.readAllBytes(Paths.get(a.pendingPath));
		f.setDuration(a.pendingPath);
		// Progress 10000 is sample 10000, byte 44 + 2 * 10000 = 20044. The later seek to 20000 is
		// byte 40044.
		f.timeSeekBar.setProgress(10000);
		ShadowAudioTrack.addAudioDataListener(track);

		f.playButton.performClick();
		await(() -> played() > 0);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(f.timeSeekBar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(f.timeSeekBar);
		f.timeSeekBar.setProgress(20000);
		drag.onStopTrackingTouch(f.timeSeekBar);
		seeked.countDown();

		int furthest = 0;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Main-looper tasks run one at a time so that every progress value the slider passes
		// through can be seen, up to the end at 30000.
		while (!f.recButton.isEnabled()) {
			if (looper.isIdle()) {
				Thread.sleep(1);
			} else {
				looper.runOneTask();
				furthest = Math.max(furthest, f.timeSeekBar.getProgress());
			}
		}
		// first is the number of bytes played before the seek: everything played minus the tail
		// that starts at byte 40044.
		int first = played.size() - (file.length - 40044);
		assertTrue(first > 0);
		assertArrayEquals(Arrays.copyOfRange(file, 20044, 20044 + first), Arrays.copyOfRange(played.toByteArray(), 0, first));
		assertArrayEquals(Arrays.copyOfRange(file, 40044, file.length), Arrays.copyOfRange(played.toByteArray(), first, played.size()));
		assertEquals(30000, furthest);
		assertEquals(0, f.timeSeekBar.getProgress());
		assertTrue(f.playButton.isEnabled() && !f.stopButton.isEnabled());
	}

	@Test
	public void stopRightAfterRecEndsIt() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		a.pendingPath = a.appDir + "/r.wav";
		// record() skips the name dialog. Stopping at once must still leave a valid WAV file with
		// no samples.
		f.record();
		f.stopButton.performClick();
		await(() -> f.playButton.isEnabled());
		assertEquals(0, readWav(a.pendingPath).length);
	}

	@Test
	public void loopPlaysAgainUntilStop() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		a.pendingPath = a.appDir + "/p.wav";
		writeWav(a.pendingPath, tone(300, 3000));
		// This test never seeks, so the latch is released at the start and the listener never
		// blocks.
		seeked.countDown();
		ShadowAudioTrack.addAudioDataListener(track);
		f.loopCheckBox.setChecked(true);

		f.playButton.performClick();
		// 3000 samples are 6000 bytes, so more than 18000 bytes played means the file was played
		// again.
		await(() -> played() > 3 * 6000);
		f.stopButton.performClick();
		await(() -> f.recButton.isEnabled());
		assertFalse(PlaybackController.playing);
	}

	@Test
	public void errorsShowTheirToastAndResetTheButtons() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		f.recButton.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.storage_error_toast_text), ShadowToast.getTextOfLatestToast());
		// Removed storage stops Rec before any name is taken, so pendingPath stays null.
		assertNull(a.pendingPath);
		ShadowToast.reset();
		f.playButton.performClick();
		assertEquals(a.getString(R.string.storage_error_toast_text), ShadowToast.getTextOfLatestToast());
		assertTrue(f.recButton.isEnabled());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.pendingPath = a.appDir + "/missing.wav";
		f.playButton.performClick();
		await(() -> f.recButton.isEnabled());
		assertEquals(a.getString(R.string.play_error_toast_text), ShadowToast.getTextOfLatestToast());
		assertFalse(f.playButton.isEnabled());

		new File(a.systemDir).delete();
		new File(a.appDir).delete();
		// With both directories deleted, recording fails; it shows the record error toast and
		// leaves the recording flag off.
		f.recButton.performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		await(() -> f.recButton.isEnabled());
		assertEquals(a.getString(R.string.record_error_toast_text), ShadowToast.getTextOfLatestToast());
		assertFalse(RecordingController.recording);
	}

	@Test
	public void slidersShowTheirValues() {
		PlayerFragment f = start().pagerAdapter.playerFragment;
		f.tempoSeekBar.setProgress(15);
		// Progress 15 gives +25%, and EffectsTest's 20 gives +50%, which is five percent a step.
		assertEquals("+25%", f.tempoTextView.getText().toString());
		assertEquals(25, f.tempoValue);
		f.pitchSeekBar.setProgress(19);
		// Pitch is progress minus 12: 19 gives #7 and 7 gives b5, that is -5.
		assertEquals("#7", f.pitchTextView.getText().toString());
		f.pitchSeekBar.setProgress(7);
		assertEquals("b5", f.pitchTextView.getText().toString());
		assertEquals(-5, f.pitchValue);
		f.recGainSeekBar.setProgress(16);
		assertEquals("+6 dB", f.recGainTextView.getText().toString());
	}
}
