/*
 * Waits for wifi scan broadcasts and opens the FreeWifiAvailable screen when the configured
 * network is in range but not joined. It starts no scan itself. onStart loads the target SSID from
 * the demo_wifi preferences, falling back to a string resource, and registers a fresh
 * SearchWifiReceiver for scan results. Each broadcast either hands off to findWifi when the SSID
 * is seen or stops the service, and onDestroy unregisters the receiver.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.lanlaria.zingclubfreeapp.R;

import java.util.List;

public class SearchForFreeWifi extends Service {

	private Context context;
	private String testWifi=null;
	private SearchWifiReceiver searchWifiReceiver;
	@Override
	public void onCreate() {
		
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try{
			unregisterReceiver(searchWifiReceiver);
		
		}catch(Exception e)
		{
			
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		context=this;
		SharedPreferences sp=getSharedPreferences("demo_wifi", MODE_PRIVATE);
		testWifi=sp.getString("wifi_name", getString(R.string.wifi_name));
		// Unregistering the previous receiver first stops repeated starts from leaving several
		// receivers that would each react to the same scan.
		if(searchWifiReceiver!=null)
		{
			try{
				unregisterReceiver(searchWifiReceiver);
			}catch(Exception e)
			{
				
			}
		}
		searchWifiReceiver=new SearchWifiReceiver();
		IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(searchWifiReceiver, intentFilter);
		
	}
	
	private class SearchWifiReceiver extends BroadcastReceiver
	{
		/**
		 * This is a field, so once a scan matches it stays true for later broadcasts to this
		 * receiver instance.
		 */
		boolean wifiFound=false;

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			List<ScanResult> results = manager.getScanResults();
			for (ScanResult scannedWifi : results) 
			{
				System.out.println("available wifi networks are:"+scannedWifi.SSID);
				if(testWifi.equals(scannedWifi.SSID))
				{
					System.out.println("wifi found");
					wifiFound=true;
					break;
				}
			}
			if(wifiFound)
			{
				findWifi();
			}else
			{
				// A scan that lacks the SSID ends the service; onDestroy then unregisters the
				// receiver.
				stopSelf();
			}
		}

		private void findWifi()
		{
			try
			{
				// The receiver is removed before the connection check, so one match leads to at
				// most one launch per start.
				unregisterReceiver(searchWifiReceiver);
			}catch(Exception e)
			{
				
			}
			boolean isConnectedToFreeWifi=isConnectedToWifi();
			if(!isConnectedToFreeWifi)
			startActivity(new Intent(SearchForFreeWifi.this, FreeWifiAvailable.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));	
		}

		private boolean isConnectedToWifi() 
		{
			boolean isConnected=false;
			String wifiName = null;
			WifiManager manager = (WifiManager) SearchForFreeWifi.this.context.getSystemService(Context.WIFI_SERVICE);
			if (manager.isWifiEnabled()) 
			{
				
				WifiInfo wifiInfo = manager.getConnectionInfo();
				if (wifiInfo != null)
				{
					NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
					if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
					{
						// getSSID can return the name wrapped in double quotes while scan results
						// do not, so the quotes are stripped before comparing.
						wifiName = wifiInfo.getSSID().replace("\"", "");
					}
				}
				if(wifiName!=null && testWifi!=null && wifiName.equals(testWifi))
				{
					isConnected=true;
				}
			}else
			{
				// With wifi off the method reports connected, so no activity is launched.
				isConnected=true;
			}
			return isConnected;
		}

		
	}
	
	
}
