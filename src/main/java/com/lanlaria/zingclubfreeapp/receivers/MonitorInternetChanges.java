/*
 * Runs the same start-or-stop check as GpsLocationReceiver on each broadcast it gets. The service
 * is wanted only when wifi is enabled or internet is reachable, and a network or GPS provider flag
 * is on. Otherwise a running service is told to stop through a broadcast action, with the shared
 * static isServiceRunning flag deciding whether either step is needed.
 */
package com.lanlaria.zingclubfreeapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.home.searchoffers.GPSTracker;
import com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification;

public class MonitorInternetChanges extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		GPSTracker gpsTracker = new GPSTracker();
		boolean isNetworkProvider = gpsTracker.getNetworkstate(context);
		boolean isGPSEnabled = gpsTracker.getGpsstate(context);

		WifiManager wifi = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);
		// If wifi is enabled but both provider flags are false, this check fails, so a running
		// service is sent the stop broadcast.
		if((wifi.isWifiEnabled() || isInternet(context)) && (isNetworkProvider || isGPSEnabled)){

			if(!CheckAndSearchForLocationNotification.isServiceRunning){
				Intent locationIntent = new Intent(context, CheckAndSearchForLocationNotification.class);
				context.startService(locationIntent);
			}else{
				System.out.println("service is already running");
			}

		}else{
			if(CheckAndSearchForLocationNotification.isServiceRunning){
				Intent stopCheckAndSearchForLocationNotificationService = new Intent("com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification.StopFetchLocationReceiver");
				// The default category is added because a filter only matches when it declares
				// every category the intent carries.
				stopCheckAndSearchForLocationNotificationService.addCategory(Intent.CATEGORY_DEFAULT);
				context.sendBroadcast(stopCheckAndSearchForLocationNotificationService);
			}
		}
	}
	private boolean isInternet(Context context) {
		ConnectionDetector cd = new ConnectionDetector(context);
		return cd.isConnectingToInternet();
	}
}
