package com.pridero.android.voicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsOnPlayer() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VoiceChangerActivity a = Robolectric.buildActivity(VoiceChangerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(a.systemDir).isDirectory());
		assertEquals(1, a.pager.getCurrentItem());
		assertEquals(3, a.getSupportActionBar().getTabCount());
	}
}
