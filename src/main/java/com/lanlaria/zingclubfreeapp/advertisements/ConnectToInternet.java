/*
 * An activity that joins the configured test network when the free-session allowance permits it.
 * onCreate first asks connectToInterNet whether a session may start; if not, it closes and opens
 * DataUsageExpired. Otherwise it shows a progress dialog, and connectAutomatically adds the
 * network if it is not already saved. The name and WPA key come from the "demo_wifi" preferences
 * or string resources. It then enables that network and reconnects, and finishes with a success
 * toast. If wifi is switched off, it finishes with failure toasts instead.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.DataUsageExpired;

import java.util.Calendar;
import java.util.List;

public class ConnectToInternet extends Activity {

	private SearchWifiReceiver searchWifiReceiver;
	ProgressDialog busyDialog;

	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		if (connectToInterNet()) {
			// Both finish() paths in connectAutomatically lead to onDestroy, which dismisses this
			// dialog.
			busyDialog = new ProgressDialog(context);

			busyDialog.setMessage("Connecting...");
			busyDialog.show();
			connectAutomatically();

		} else {
			finish();
			startActivity(new Intent(context, DataUsageExpired.class));
		}

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		if (busyDialog != null && busyDialog.isShowing()) {
			busyDialog.dismiss();
		}
		super.onDestroy();
	}

	// progressbar
	private void displayBusyDialog() {

	}

	private void connectAutomatically() {
		String testWifiName = null;
		SharedPreferences sp = null;
		String connectedWifi = null;

		sp = getSharedPreferences("demo_wifi", MODE_PRIVATE);
		testWifiName = sp.getString("wifi_name",
				getString(R.string.wifi_name));

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			// wifi is enabled

			System.out.println("connected wifi name is::::::::::"
					+ connectedWifi);
			WifiConfiguration conf = new WifiConfiguration();
			// WifiConfiguration expects the SSID and preSharedKey as quoted strings, and the
			// lookups below compare against the same quoted form.
			conf.SSID = "\"" + testWifiName + "\"";
			// WPA pre-shared key
			conf.preSharedKey = "\""
					+ sp.getString("wifi_password",
							getString(R.string.wifi_pwd)) + "\"";

			// check for already configured wifi
			if (!checkForConfiguredNetwork(testWifiName)) {
				// Adding the network only when it is absent avoids a second saved entry with the
				// same SSID.
				wifi.addNetwork(conf);
			}

			// after everything, get the required wifi
			List<WifiConfiguration> list = wifi
					.getConfiguredNetworks();
			// The list is read again after addNetwork so that a newly added entry and its
			// networkId are included. Passing true to enableNetwork disables the other saved
			// networks so the device joins this one.
			for (WifiConfiguration i : list) {
				if (i.SSID != null && i.SSID.equals("\"" + testWifiName + "\"")) {

					System.out.println("wifi name is:" + i.SSID);
					wifi.enableNetwork(i.networkId, true);

					wifi.reconnect();
					// Success is reported as soon as the reconnect request is issued; nothing
					// waits for the association to complete.
					connectedSuccessFully();

					break;
				} else {
					System.out.println("no wifi found" + i.SSID);
				}
			}

		} else {

			Toast.makeText(context, "Wifi is switched off", Toast.LENGTH_LONG)
					.show();
			// This is the local helper, not Service.stopSelf: it shows a second toast and finishes
			// the activity.
			stopSelf();
		}
	}

	private void stopSelf() {

		Toast.makeText(context, "Unable to connect", Toast.LENGTH_LONG).show();
		finish();
	}

	private void connectedSuccessFully() {

		Toast.makeText(context, "Connected successfully", Toast.LENGTH_SHORT)
				.show();
		finish();
	}


	private boolean checkForConfiguredNetwork(String testWifiName) {

		boolean isConfigured = false;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// check for already configured wifi
		List<WifiConfiguration> list = wifi
				.getConfiguredNetworks();
		for (WifiConfiguration i : list) {
			System.out
					.println("inside checking configured networks:" + i.SSID);
			if (i.SSID != null && i.SSID.equals("\"" + testWifiName + "\"")) {
				System.out
						.println("inside checking configured networks:true");
				isConfigured = true;
				break;
			}
		}

		return isConfigured;

	}

	private boolean connectToInterNet() {
		boolean connect = false;
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.wifi_data_session), MODE_PRIVATE);
		// The result is true when no finished session is recorded. It is also true once the repeat
		// interval since the last session has passed; in that case the session values are reset
		// first.
		if (sp.getBoolean(getString(R.string.data_session_finished), false)) {

			// data session already given,& finished
			// get data session duration
			long lastKnownTime = sp.getLong(
					getString(R.string.wifi_last_session_time), 0);

			// maximum session time
			long maximumTIme = getMaximumTime(lastKnownTime);
			// Example: last session at 10:00 with a repeat duration of 60 gives a maximum of
			// 11:00. At 10:59 the connection is refused; at 11:00 it is allowed.
			long currentTImeinMS = java.util.Calendar.getInstance()
					.getTimeInMillis();
			if (currentTImeinMS >= maximumTIme) {
				// maximum time elapsed, reset the session values, and can
				// connect
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(getString(R.string.last_wifi_session_duration),
						0);
				editor.putInt(
						getString(R.string.total_wifi_duration),
						Integer.parseInt(getString(R.string.free_wifi_duration)));
				// commit writes synchronously, so the reset is stored before the connection
				// attempt begins.
				editor.commit();
				connect = true;
			} else {
				connect = false;
			}
		} else {
			// data session not yet completed, connect to internet
			connect = true;
		}

		return connect;
	}

	/**
	 * A stored time of 0 counts the interval from now, so a finished session with no stored time
	 * is always refused. parseInt throws NumberFormatException if the resource is not a plain
	 * integer.
	 */
	private long getMaximumTime(long lastKnownTime) {
		Calendar calendar = Calendar.getInstance();
		if (lastKnownTime > 0) {
			calendar.setTimeInMillis(lastKnownTime);
		}

		calendar.add(
				Calendar.MINUTE,
				Integer.parseInt(getString(R.string.free_wifi_repeat_duration)));

		return calendar.getTimeInMillis();
	}

	/**
	 * Looks for an exact SSID match in the scan results (scan SSIDs carry no quotes), then
	 * connects or fails, and dismisses the dialog. wifiFound is a field, so once it is true it
	 * stays true for later broadcasts to the same instance.
	 */
	private class SearchWifiReceiver extends BroadcastReceiver {
		boolean wifiFound = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			String testWifi = null;
			WifiManager wifiManager = null;
			List<ScanResult> results = null;
			SharedPreferences sp = getSharedPreferences("demo_wifi",
					MODE_PRIVATE);
			testWifi = sp.getString("wifi_name",
					getString(R.string.wifi_name));

			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			results = wifiManager.getScanResults();
			for (ScanResult scannedWifi : results) {
				System.out.println("available wifi networks are:"
						+ scannedWifi.SSID);
				if (testWifi.equals(scannedWifi.SSID)) {
					System.out.println("wifi found");
					wifiFound = true;
					break;
				}
			}
			if (wifiFound) {
				connectAutomatically();

			} else {
				stopSelf();
			}
			busyDialog.dismiss();
		}

	}

}
