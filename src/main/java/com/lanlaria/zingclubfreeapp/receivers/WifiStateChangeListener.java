package com.lanlaria.zingclubfreeapp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.lanlaria.zingclubfreeapp.advertisements.DisplayAdService;
import com.lanlaria.zingclubfreeapp.advertisements.DisplayAds;
import com.lanlaria.zingclubfreeapp.advertisements.GetCorrectConnectedWifi;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.StopAlarmToCheckDataUsage;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.UpdateCurrentSessionDataUsageTime;

public class WifiStateChangeListener extends BroadcastReceiver {

	Context context;
	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		System.out.println("inside wifistatechange Receiver");
		WifiManager wifi = (WifiManager)context.getSystemService (Context.WIFI_SERVICE);
		// Wifi switched on, even without a connection, is enough to start GetCorrectConnectedWifi.
		if(wifi.isWifiEnabled()){
			Intent GetCorrectWifiConnection = new Intent(context, GetCorrectConnectedWifi.class);
			context.startService(GetCorrectWifiConnection);
		}else{
			// With wifi off the ad is closed and the display flag cleared, so the ad state reads
			// as not showing; the hotspot session ends: its time is counted and the usage alarm cancelled.
			new DisplayAds().closeAd(context);
			DisplayAdService.isDisplayingAdd = false;
			context.startService(new Intent(context, UpdateCurrentSessionDataUsageTime.class));
			context.startService(new Intent(context, StopAlarmToCheckDataUsage.class));
		}
	}
}
