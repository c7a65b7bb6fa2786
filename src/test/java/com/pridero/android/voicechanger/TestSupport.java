/*
 * Helpers the tests share. start mounts storage and builds a resumed VoiceChangerActivity, and the
 * other UI helpers run the main looper after acting so that posted work is done before anything is
 * checked. await keeps that looper running while the app's own threads work. writeWav and readWav
 * make and check 44-byte-header mono 16-bit 44100 Hz files. tone and frequency make test signals
 * and measure them.
 */
package com.pridero.android.voicechanger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Drives the app as a person would, and reads and writes the WAV files it works on. */
class TestSupport {
	static VoiceChangerActivity start() {
		// Storage must read as mounted before onCreate runs, because the activity prepares its
		// folders during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VoiceChangerActivity activity = Robolectric.buildActivity(VoiceChangerActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Twenty seconds of wall time, then the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(2);
			// UI updates posted from background threads only happen when the looper is idled here.
			idle();
		}
	}

	static void tab(VoiceChangerActivity activity, int position) {
		activity.getSupportActionBar().getTabAt(position).select();
		idle();
	}

	/** The options menu as the platform builds it for the page shown. */
	static Menu menu(VoiceChangerActivity activity) {
		// A new menu is built on each call, so it always matches the page shown at that moment.
		Menu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static void menuItem(VoiceChangerActivity activity, int id) {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu(activity).findItem(id));
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	static short[] tone(double hz, int count) {
		short[] samples = new short[count];
		for (int i = 0; i < count; i++) {
			// Amplitude 10000 at a 44100 Hz rate: for example, tone(440, 44100) is one second at
			// 440 Hz.
			samples[i] = (short) (10000 * Math.sin(2 * Math.PI * hz * i / 44100));
		}
		return samples;
	}

	static void writeWav(String path, short[] samples) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		// The header is RIFF size 36 + data, a 16-byte fmt chunk of PCM, one channel, 44100 Hz,
		// 88200 bytes a second, 2-byte frames and 16 bits, then the data size.
		b.put("RIFF".getBytes()).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes()).putInt(2 * samples.length);
		for (short s : samples) {
			b.putShort(s);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b.array());
		}
	}

	/** The samples of a WAV file, after checking that both header sizes fit its length. */
	static short[] readWav(String path) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
		assertTrue(WavUtils.isValidWav(path));
		// The RIFF size must be the file length minus 8, and the data size the file length minus
		// 44.
		assertTrue(b.getInt(4) == b.capacity() - 8 && b.getInt(40) == b.capacity() - 44);
		short[] samples = new short[(b.capacity() - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(samples);
		return samples;
	}

	/** Frequency from the upward zero crossings between from and to. */
	static double frequency(short[] s, int from, int to) {
		int first = -1, last = -1, count = 0;
		for (int i = from + 1; i < to; i++) {
			if (s[i - 1] < 0 && s[i] >= 0) {
				if (first < 0) {
					first = i;
				} else {
					count++;
				}
				last = i;
			}
		}
		// count is the number of whole periods between the first and last upward crossing. With
		// fewer than two crossings this is 0 / 0, which gives NaN.
		return 44100.0 * count / (last - first);
	}
}
