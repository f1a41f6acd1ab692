/*
 * Checks whether the device is connected, or obtaining an address, on the configured test network,
 * and if so starts FetchAdsJson; otherwise it only logs. The test name comes from the "demo_wifi"
 * preferences or a string resource. The connected SSID has its quotes stripped before an exact or
 * substring match.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.R;

public class GetCorrectConnectedWifi extends IntentService {
	Context context = this;
	SharedPreferences sp = null;

	public GetCorrectConnectedWifi() {
		super("GetCorrectConnectedWifi");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		WifiManager manager = null;
		String connectedWifi = null;
		String testWifi = null;
		WifiInfo wifiInfo = null;

		sp = getSharedPreferences("demo_wifi", MODE_PRIVATE);
		testWifi = sp.getString("wifi_name", getString(R.string.wifi_name));
		connectedWifi = null;

		manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// With wifi off, nothing is logged or started.
		if (manager.isWifiEnabled()) {
			wifiInfo = manager.getConnectionInfo();
			if (wifiInfo != null) {
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo
						.getSupplicantState());
				if (state == NetworkInfo.DetailedState.CONNECTED
						|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
					connectedWifi = wifiInfo.getSSID().toString()
							.replace("\"", "");

				}
			}

			System.out.println("connected wifi name is::::::::::"
					+ connectedWifi);

			// connectedWifi stays null unless the supplicant state maps to connected or obtaining
			// an address, so every other state reaches the else branch.
			if (connectedWifi != null && testWifi != null) {
				// The contains test lets any SSID that includes the test name pass.
				if (connectedWifi.equals(testWifi)
						|| connectedWifi == testWifi
						|| connectedWifi.contains(testWifi)) {
					// connected with the test wifi, so fetch the ads
					System.out
							.println("condition is trueeeeeee, wifi is connected with the tested wifi");
					context.startService(new Intent(context,
							FetchAdsJson.class));

				} else {
					System.out
							.println("wifi is connected with other wifi:"
									+ connectedWifi + ", test wifi:"
									+ testWifi);
				}

			} else {
				System.out.println("inside  else test wifi is:" + testWifi
						+ ",conneced wifi:" + connectedWifi);
			}
		}
	}
}
