package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Lives until a CLOSE_ACTION broadcast arrives, such as the one DisplayAds.closeAd sends.
 */
public class CloseAd extends Activity {

	private KillReceiver mKillReceiver;

	/*
	 * The string to pass as an action in the kill intent. It has to match
	 * between the activity and the broadcast sender
	 */
	protected static final String CLOSE_ACTION = "com.lanlaria.zingclubfreeapp.advertisements";

	/*
	 * Finishes this activity when the kill intent is received
	 */
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mKillReceiver = new KillReceiver();

		IntentFilter intentFilter = new IntentFilter(CLOSE_ACTION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered for the whole life of the activity and removed in onDestroy, so a broadcast
		// can close it even while it is stopped.
		registerReceiver(mKillReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
	}

}
