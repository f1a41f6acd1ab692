// Stand-in for the Facebook Android SDK's FacebookSdk (not available here): initialising it
// reaches no Facebook service.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context context) {
	}
}
