package com.lanlaria.zingclubfreeapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.R;

import java.util.List;

/**
 * Forgets the free wifi hotspot: drops the connection when it is the one in use and removes its
 * saved configuration (the entry InternetClass.connectToInterNet adds), leaving other networks
 * alone. Then broadcasts the "intent_action" extra back to RemovingZingWifi.
 */
public class RemoveInternet extends IntentService {

	public RemoveInternet() {
		super("RemoveInternet");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			removeTestWifi();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent reply = new Intent(intent.getStringExtra("intent_action"));
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(reply);
	}

	private void removeTestWifi() {
		String testWifi = "\"" + getSharedPreferences("demo_wifi", MODE_PRIVATE)
				.getString("wifi_name", getString(R.string.wifi_name)) + "\"";
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentConnection = wifiManager.getConnectionInfo();
		if (currentConnection != null && testWifi.equals(currentConnection.getSSID())) {
			wifiManager.disconnect();
		}
		List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
		if (configuredNetworks != null) {
			for (WifiConfiguration config : configuredNetworks) {
				if (testWifi.equals(config.SSID)) {
					wifiManager.removeNetwork(config.networkId);
				}
			}
		}
		wifiManager.saveConfiguration();
	}
}
