/*
 * Starts the CheckAndSearchForLocationNotification service when there is connectivity (wifi
 * enabled, or internet as ConnectionDetector reports) and either location provider flag from
 * GPSTracker is on. When either condition is missing, it sends a stop-action broadcast instead.
 * The static isServiceRunning flag keeps it from starting twice and skips the stop when nothing
 * runs.
 */
package com.lanlaria.zingclubfreeapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.ConnectionDetector;
import com.lanlaria.zingclubfreeapp.home.searchoffers.GPSTracker;
import com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification;

public class GpsLocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		GPSTracker gpsTracker = new GPSTracker();
		boolean isNetworkProvider = gpsTracker.getNetworkstate(context);
		boolean isGPSEnabled = gpsTracker.getGpsstate(context);

		WifiManager wifi = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);
		// Both groups must pass; for example, wifi off, mobile data connected, GPS off and network
		// provider on still starts the service.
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
				// Every category on a broadcast must appear in a matching filter, so the receiving
				// filter has to declare the default category.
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
