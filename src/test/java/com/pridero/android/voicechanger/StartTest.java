package com.pridero.android.voicechanger;

import static com.pridero.android.voicechanger.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Start, tabs and menus, the About page and Back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsOnPlayerAndTabsMovePagerAndMenu() {
		VoiceChangerActivity a = start();
		// Starting the activity creates systemDir.
		assertTrue(new File(a.systemDir).isDirectory());
		assertEquals("Playlist", a.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Player", a.getSupportActionBar().getTabAt(1).getText());
		assertEquals("About", a.getSupportActionBar().getTabAt(2).getText());
		assertEquals(1, a.pager.getCurrentItem());
		assertNotNull(menu(a).findItem(R.id.SaveMenuItem));
		assertEquals("setPublisherKey " + a.getString(R.string.adbuddiz_key), ShadowLog.getLogsForTag("AdBuddiz").get(0).msg);
		assertEquals("cacheAds", ShadowLog.getLogsForTag("AdBuddiz").get(1).msg);

		tab(a, 0);
		assertEquals(0, a.pager.getCurrentItem());
		assertNotNull(menu(a).findItem(R.id.LoadMenuItem));
		tab(a, 2);
		assertEquals(2, a.pager.getCurrentItem());
		assertNotNull(menu(a).findItem(R.id.RateMenuItem));
		// Each page has its own menu: the About page lacks the Player's Save item.
		assertNull(menu(a).findItem(R.id.SaveMenuItem));
	}

	@Test
	public void aboutShowsVersionAndItsMenuOpensLinks() {
		VoiceChangerActivity a = start();
		tab(a, 2);
		String about = ((TextView) a.findViewById(R.id.AboutTextView)).getText().toString();
		assertTrue(about, about.startsWith("Voice Changer\nVersion 1.0\n"));
		assertTrue(about.contains("[ HoloEverywhere ]"));

		// Each link item starts one activity, read back in order from the shadow.
		menuItem(a, R.id.RateMenuItem);
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(a.getString(R.string.program_url), rate.getDataString());
		menuItem(a, R.id.WebsiteMenuItem);
		assertEquals(a.getString(R.string.programer_blog), shadowOf(a).getNextStartedActivity().getDataString());
		menuItem(a, R.id.EmailMenuItem);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:developer@example.com", mail.getDataString());
	}

	@Test
	public void backFinishesAndAsksForAnAd() {
		VoiceChangerActivity a = start();
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Back must finish the activity and also log a showAd call.
		assertTrue(ShadowLog.getLogsForTag("AdBuddiz").stream().anyMatch(l -> l.msg.startsWith("showAd")));
	}
}
