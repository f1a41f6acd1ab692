// Stand-in for the GCM client library's GCMBroadcastReceiver (not available here), which the
// app's manifest declares for the push actions: it hands each push intent (RECEIVE or
// REGISTRATION) on to the app's <package>.GCMIntentService, extras and all.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = GCMRegistrar.serviceIntent(context, intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
