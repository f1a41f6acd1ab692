// Stand-in for the Facebook Android SDK's FacebookSdk (not available here): initialising it only
// keeps the application context; no Facebook service is reached.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
