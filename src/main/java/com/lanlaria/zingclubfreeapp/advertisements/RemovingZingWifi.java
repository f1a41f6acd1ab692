/*
 * Shows a blocking progress dialog while the RemoveInternet service runs, and finishes when a
 * broadcast signals that it is done. displayDialog shows the dialog, registers a receiver for
 * ACTION_RECEIVE, then starts the service with that same action string in the "intent_action"
 * extra. On the broadcast, CloseActivityReceiver dismisses the dialog, clears the stored last used
 * wifi name, turns wifi off and finishes the activity.
 */
package com.lanlaria.zingclubfreeapp.advertisements;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.service.RemoveInternet;

public class RemovingZingWifi extends Activity
{
	private ProgressDialog removingAlert;
	private final String ACTION_RECEIVE = "com.lanlaria.zingclubfreeapp.advertisements.RemovingZingWifi";
	private  CloseActivityReceiver closeActivityReceiver;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		context=this;
		displayDialog();
	}

	private void displayDialog()
	{

		removingAlert=new ProgressDialog(context);
		removingAlert.setTitle("Removing ZINGclub free wifi");
		removingAlert.setMessage("please wait...");
		removingAlert.setCancelable(false);
		removingAlert.show();
		registerReceivers();
	}
	private void registerReceivers() {
		closeActivityReceiver=new CloseActivityReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ACTION_RECEIVE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered before the service starts, so a broadcast sent right away is
		// not missed.
		registerReceiver(closeActivityReceiver, intentFilter);
		Intent intent=new Intent(context,RemoveInternet.class);
		intent.putExtra("intent_action", ACTION_RECEIVE);
		startService(intent);
	}

	private class CloseActivityReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(removingAlert!=null)
			{

				removingAlert.dismiss();
			}
			SharedPreferences wifiSessionSharedPrefes= getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
			SharedPreferences.Editor wifiSessioneditor = wifiSessionSharedPrefes.edit();
			// Clearing last_used_wifi_name makes the name check in
			// UpdateCurrentSessionDataUsageTime fail for a nonempty configured name, so no more
			// time is added for this session.
			wifiSessioneditor.putString("last_used_wifi_name", "");
			wifiSessioneditor.commit(); 
			WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(false);
			finish();

		}

	}
}
