/*
 * Holds the ad rotation position shared across CheckDisplayAd runs, and broadcasts the close
 * action that CloseAd's receiver listens for.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.content.Context;
import android.content.Intent;

public class DisplayAds {

	/**
	 * Static, so the position lasts only as long as the process.
	 */
	private static int adNumber = 0;

	public static int getAdNumber() {
		return adNumber;
	}

	public static void setAdNumber(int adNumber) {
		DisplayAds.adNumber = adNumber;
	}

	public void closeAd(Context context) {
		// broadcast the kill intent received by CloseAd
		Intent intent = new Intent(CloseAd.CLOSE_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(intent);
	}

}
