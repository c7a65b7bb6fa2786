/*
 * Stand-in for the AdBuddiz ad service: it keeps the calls the app makes, logs them and shows no
 * ad.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public class AdBuddiz {
	static final String TAG = "AdBuddiz";

	public static void setPublisherKey(String publisherKey) {
		Log.i(TAG, "setPublisherKey " + publisherKey);
	}

	/**
	 * This only logs; the real AdBuddiz.cacheAds starts loading ads in the background.
	 */
	public static void cacheAds(Activity activity) {
		Log.i(TAG, "cacheAds");
	}

	public static void showAd(Activity activity) {
		Log.i(TAG, "showAd: this stand-in shows no ad");
	}
}
