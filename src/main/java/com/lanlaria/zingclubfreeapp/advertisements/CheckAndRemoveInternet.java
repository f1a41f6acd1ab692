/*
 * Runs once per received intent on the IntentService worker thread. It compares the last-used
 * network name saved in the wifi session preferences with the test network name, which comes from
 * the "demo_wifi" preferences or else a string resource. When the two match, it turns wifi on and
 * opens the RemovingZingWifi screen.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.R;

public class CheckAndRemoveInternet extends IntentService {

	public CheckAndRemoveInternet() {
		super("CheckAndRemoveInternet");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String lastUsedWifi = null;
		SharedPreferences sp = null;

		sp = getSharedPreferences(getString(R.string.wifi_data_session),
				MODE_PRIVATE);
		lastUsedWifi = sp.getString("last_used_wifi_name", "");

		sp = getSharedPreferences("demo_wifi", MODE_PRIVATE);
		String testWifi = sp.getString("wifi_name",
				getString(R.string.wifi_name));

		// The names must match exactly; unlike the other services, no substring test is applied
		// here.
		if (lastUsedWifi != null && lastUsedWifi.equals(testWifi)) {
			// last used wifi is the test wifi: enable wifi and show the removal screen
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(true);

			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
			// context, which has no task of its own.
			startActivity(new Intent(CheckAndRemoveInternet.this, RemovingZingWifi.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}

	}

}
