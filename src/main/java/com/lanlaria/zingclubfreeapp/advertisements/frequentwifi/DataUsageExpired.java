/*
 * Shown when the free wifi time runs out. It first drops the connection to the configured free
 * network, then shows an alert that only its buttons can close. "Visit kiosk" shows a toast and
 * closes, "Recharge" opens SelectRechargeWifiService and closes, and "Ignore" just closes. The
 * target SSID and password come from the demo_wifi preferences, with string-resource fallbacks.
 * connectAutomatically and checkForConfiguredNetwork hold the reverse path, which adds and joins
 * that network.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi.SelectRechargeWifiService;

import java.util.List;

public class DataUsageExpired extends Activity
{
	private Context context;
	private AlertDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context = this;
		System.out.println("inside  data usage expireddd class");
		// Disconnecting runs before the alert is built, so the network is already dropped
		// whichever button is chosen.
		disconnectInternet();
		displayUsageExpiredAlert();
	}

	private void displayUsageExpiredAlert() 
	{
		AlertDialog.Builder usageExpiredAlert = new AlertDialog.Builder(context);
		usageExpiredAlert.setMessage("Free wifi usage has been expired, please recharge to continue");
		usageExpiredAlert.setCancelable(false);
		usageExpiredAlert.setPositiveButton("Visit kiosk", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Toast.makeText(context,"For more information regarding free wifi, please visit our kiosk team ",Toast.LENGTH_LONG).show();
				endTask();
			}
		});
		usageExpiredAlert.setNegativeButton("Recharge", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				startActivity(new Intent(context,SelectRechargeWifiService.class));
				finish();
			}
		});
		usageExpiredAlert.setNeutralButton("Ignore", new DialogInterface.OnClickListener() 
		{

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				endTask();
			}
		});
		dialog = usageExpiredAlert.create();
		// Cancelable is false on both the builder and the dialog, so neither Back nor an outside
		// touch closes it; only the three buttons do.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void disconnectInternet()
	{
		SharedPreferences sp=getSharedPreferences("demo_wifi", MODE_PRIVATE);
		String testWifi=sp.getString("wifi_name", getString(R.string.wifi_name));
		String wifiName = null;
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only a connection to the configured SSID is touched; with wifi off or another network
		// joined, nothing changes.
		if (manager.isWifiEnabled()) 
		{
			
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if (wifiInfo != null)
			{
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
				if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) 
				{
					wifiName = wifiInfo.getSSID().replace("\"", "");
				}
			}
			System.out.println("connected wifi name is::::::::::"+wifiName);
			getSharedPreferences("demo_wifi_user_details", MODE_PRIVATE);
			if(wifiName!=null && testWifi!=null && wifiName.equals(testWifi))
			{
				// wifiName is set only when wifiInfo is non-null, so wifiInfo is non-null here.
				// Removing the network and saving the configuration drops the stored profile, so
				// the device does not rejoin it on its own.
				manager.disconnect();
				manager.removeNetwork(wifiInfo.getNetworkId());
				manager.saveConfiguration();
			}
		}

	}	
	
	private void connectAutomatically() 
	{
		SharedPreferences sp=getSharedPreferences("demo_wifi", MODE_PRIVATE);
		String testWifiName=sp.getString("wifi_name", getString(R.string.wifi_name));
		String wifiName = null;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) 
		{

			System.out.println("connected wifi name is::::::::::" + wifiName);
			// Both SSID and key are wrapped in double quotes, so a name net1 becomes "net1"; that
			// quoted form is also what the searches below compare against.
			WifiConfiguration conf = new WifiConfiguration();
			conf.SSID = "\"" + testWifiName + "\""; // Please note the quotes.
			conf.preSharedKey = "\""+ sp.getString("wifi_password", getString(R.string.wifi_pwd)) + "\"";
			// The profile is added only when no configured entry has the quoted SSID, so repeated
			// calls do not create duplicates.
			if(!checkForConfiguredNetwork(testWifiName))
			{
				wifiManager.addNetwork(conf);
			}
			boolean isConnected=false;
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			// The first configured entry with the matching SSID is enabled, with the others
			// disabled by the true argument, and then reconnected; if none matches, a toast
			// reports it.
			for (WifiConfiguration i : list) 
			{
				if (i.SSID != null && i.SSID.equals("\"" + testWifiName+ "\"")) 
				{
					System.out.println("wifi name is:" + i.SSID);
					wifiManager.enableNetwork(i.networkId, true);
					wifiManager.reconnect();
					isConnected=true;
					break;
				}else
				{
					System.out.println("no wifi found"	+i.SSID);
				}
			}
			if(!isConnected)
			{
				Toast.makeText(context,"Unable to locate the wifi", Toast.LENGTH_LONG).show();
			}
		} else 
		{
			Toast.makeText(context,"Wifi is switched off", Toast.LENGTH_LONG).show();
		}
		// The activity finishes on every path, whether or not joining worked.
		finish();
	}

	private boolean checkForConfiguredNetwork(String testWifiName) 
	{
		boolean isConfigured=false;
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration i : list) 
		{
			System.out.println("inside checking configured networks:"+i.SSID);
			if (i.SSID != null && i.SSID.equals("\"" + testWifiName+ "\"")) 
			{
				System.out.println("inside checking configured networks:true");
				isConfigured=true;
				break;
			}
		}
		return isConfigured;
	}

	private void endTask() 
	{
		if(dialog!=null)
		{
			dialog.cancel();
		}
		finish();
	}
	
}
