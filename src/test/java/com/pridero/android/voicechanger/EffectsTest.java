/*
 * Drives the effects in two ways: end to end through the Player page, and by calling
 * VoiceChangerActivity's static dsp methods on WAV files made by TestSupport. The first test
 * checks that Play processes once and then replays the cached synthFile until a setting changes.
 * The dsp tests check output length, pitch measured from zero crossings, and sample-exact results.
 * The last test checks that Save and Instant share refuse to act before any synthesis, and
 * afterwards copy or send synthFile.
 */
package com.pridero.android.voicechanger;

import static com.pridero.android.voicechanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The six effects of dsp, applied from the Player page, and Save and Instant share. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	@Test
	public void playProcessesOnceThenReplaysUntilSettingsChange() throws Exception {
		VoiceChangerActivity a = start();
		PlayerFragment f = a.pagerAdapter.playerFragment;
		a.pendingPath = a.appDir + "/voice.wav";
		writeWav(a.pendingPath, tone(440, 22050));

		// The spinner reports its selection through the main looper, so idle must run before the
		// sliders' enabled state is read. Position 4 enables only pitch, and position 2 enables
		// only tempo.
		f.efxSpinner.setSelection(4);
		idle();
		assertTrue(f.pitchSeekBar.isEnabled() && !f.tempoSeekBar.isEnabled());
		f.efxSpinner.setSelection(2);
		idle();
		assertTrue(f.tempoSeekBar.isEnabled() && !f.pitchSeekBar.isEnabled());
		// Tempo progress 15 reads +25% on the slider test, and 20 gives +50% here, so 22050
		// samples come out as 22050 * 100 / 150 = 14700.
		f.tempoSeekBar.setProgress(20);

		f.playButton.performClick();
		Dialog processing = ShadowDialog.getLatestDialog();
		assertTrue(processing.isShowing());
		await(() -> f.synthesized && f.recButton.isEnabled());
		assertFalse(processing.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(" seconds"));
		assertEquals(a.synthFile, a.selectedFile);
		assertEquals(22050 * 100 / 150, readWav(a.synthFile).length);
		assertEquals(22050 * 100 / 150, f.timeSeekBar.getMax());

		// synthFile is backdated by 10 s. If the second Play wrote the file again, lastModified
		// would move, and a new processing dialog would replace the latest one.
		long made = new File(a.synthFile).lastModified();
		new File(a.synthFile).setLastModified(made - 10000);
		f.playButton.performClick();
		await(() -> f.recButton.isEnabled());
		assertSame(processing, ShadowDialog.getLatestDialog());
		assertEquals(made - 10000, new File(a.synthFile).lastModified());

		// Both a slider change and a spinner change must clear synthesized. The flag is set by
		// hand in between so that the spinner case is tested on its own.
		f.tempoSeekBar.setProgress(5);
		assertFalse(f.synthesized);
		f.synthesized = true;
		f.efxSpinner.setSelection(6);
		idle();
		assertFalse(f.synthesized);
	}

	@Test
	public void reversingGivesTheSamplesBackwardsForAnyBlockSize() throws Exception {
		VoiceChangerActivity a = start();
		// An odd length of 1001 leaves a partial block for every block size. The values run from
		// -15000 to 22000, so none overflows a short.
		short[] in = new short[1001];
		for (int i = 0; i < in.length; i++) {
			in[i] = (short) (i * 37 - 15000);
		}
		writeWav(a.pendingPath = a.appDir + "/in.wav", in);
		// The sizes cover negative, zero, one, a mid size and one larger than the whole input.
		for (int block : new int[] { -5, 0, 1, 64, 5000 }) {
			VoiceChangerActivity.Reversing(a.pendingPath, a.synthFile, a.tempFile, block);
			short[] out = readWav(a.synthFile);
			assertEquals(in.length, out.length);
			for (int i = 0; i < in.length; i++) {
				assertEquals(in[in.length - 1 - i], out[i]);
			}
		}
	}

	@Test
	public void resamplingAndStretchingSetLengthAndPitchAsTheyShould() throws Exception {
		VoiceChangerActivity a = start();
		String in = a.appDir + "/in.wav";
		writeWav(in, tone(440, 44100));

		// Going from 44100 samples to 29400 at an unchanged 44100 Hz rate raises the 440 Hz tone
		// by 44100 / 29400 = 1.5, to 660 Hz.
		VoiceChangerActivity.Resampling(in, a.synthFile, 29400);
		short[] resampled = readWav(a.synthFile);
		assertEquals(29400, resampled.length);
		assertEquals(660, frequency(resampled, 0, resampled.length), 5);

		// +50 shortens the output to 29400 samples and -50 lengthens it to 88200. The pitch must
		// stay within 2% of 440. The first and last 1000 samples are left out of the measurement.
		for (int percent : new int[] { 50, -50 }) {
			VoiceChangerActivity.TimeStretching(in, a.synthFile, percent);
			short[] stretched = readWav(a.synthFile);
			assertEquals(44100 * 100 / (100 + percent), stretched.length);
			assertEquals(440, frequency(stretched, 1000, stretched.length - 1000), 440 * 0.02);
		}
	}

	@Test
	public void pitchShiftersMoveThePitchKeepTheLengthAndAgree() throws Exception {
		VoiceChangerActivity a = start();
		String in = a.appDir + "/in.wav";
		writeWav(in, tone(440, 44100));
		// The targets are 440 * 2^(7/12) ≈ 659.3 Hz, 440 * 2^(-5/12) ≈ 329.6 Hz and 440 *
		// 2^(-13/12) ≈ 207.7 Hz. Both methods write synthFile, so each result is read back before
		// the other method runs.
		for (int halfTone : new int[] { 7, -5, -13 }) {
			double expected = 440 * Math.pow(2, halfTone / 12.0);
			VoiceChangerActivity.PitchShifting(in, a.synthFile, halfTone);
			short[] floating = readWav(a.synthFile);
			VoiceChangerActivity.PitchShiftingFP(in, a.synthFile, halfTone);
			short[] fixed = readWav(a.synthFile);
			assertEquals(44100, floating.length);
			assertEquals(expected, frequency(floating, 2000, 42000), expected * 0.03);
			assertEquals(44100, fixed.length);
			// The fixed-point result must match the floating-point one within one step on every
			// sample.
			for (int i = 0; i < fixed.length; i++) {
				assertEquals(floating[i], fixed[i], 1);
			}
		}
	}

	@Test
	public void robotizationBuzzesAtTheHopAndUnreadableInputWritesNothing() throws Exception {
		VoiceChangerActivity a = start();
		String in = a.appDir + "/in.wav";
		writeWav(in, tone(440, 22050));
		VoiceChangerActivity.Robotization(in, a.synthFile);
		short[] out = readWav(a.synthFile);
		assertEquals(22050, out.length);
		// Normalised autocorrelation: near 1 at a lag of 256 samples and below 0.9 at 128 means
		// the output repeats every 256 samples. The range 4000 to 18000 skips the edges and keeps
		// i + 256 inside the 22050 samples.
		double same = 0, energy = 0, other = 0;
		for (int i = 4000; i < 18000; i++) {
			same += out[i] * (double) out[i + 256];
			other += out[i] * (double) out[i + 128];
			energy += out[i] * (double) out[i];
		}
		assertTrue(energy > 0 && same / energy > 0.99 && other / energy < 0.9);

		// The old output is deleted first, so the exists check can only see a file written by the
		// calls on missing input.
		new File(a.synthFile).delete();
		VoiceChangerActivity.Robotization(a.appDir + "/missing.wav", a.synthFile);
		VoiceChangerActivity.PitchShiftingFP(a.appDir + "/missing.wav", a.synthFile, 3);
		assertFalse(new File(a.synthFile).exists());
	}

	@Test
	public void saveAndShareNeedASynthesisThenCopyAndSendIt() throws Exception {
		VoiceChangerActivity a = start();
		menuItem(a, R.id.SaveMenuItem);
		assertEquals(a.getString(R.string.not_yet_synth_error_toast_text), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menuItem(a, R.id.InstantShareMenuItem);
		assertEquals(a.getString(R.string.not_yet_synth_error_toast_text), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Once a synthFile exists, Save offers a default name of eight digits, a dash and six
		// digits, and OK copies synthFile byte for byte to appDir/mine.wav.
		writeWav(a.synthFile, tone(300, 1000));
		menuItem(a, R.id.SaveMenuItem);
		assertTrue(a.nameEdit.getText().toString().matches("\\d{8}-\\d{6}"));
		a.nameEdit.setText("mine");
		press(AlertDialog.BUTTON_POSITIVE);
		assertArrayEquals(Files.readAllBytes(Paths.get(a.synthFile)), Files.readAllBytes(Paths.get(a.appDir, "mine.wav")));

		menuItem(a, R.id.InstantShareMenuItem);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("audio/wav", share.getType());
		assertEquals(Uri.parse("file://" + a.synthFile), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
