/*
 * Lets the user pick a 10 or 20 recharge, makes sure a 10-character mobile number is known, then
 * waits for Wi-Fi before opening GetOrderIdForPG. The number comes from the Wi-Fi session
 * preferences or, failing that, from a prompt. proceedToRetrieveTheOrderId stores the amount and
 * number in fields, writes a starting session, asks for a connection and registers
 * MonitorInternetChanges. That receiver reads the fields once Wi-Fi reports a connected or
 * address-obtaining state.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.rechagreforfreewifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.models.InternetClass;

public class SelectRechargeWifiService extends Activity {

	private Context context;
	ProgressDialog busyDialog;
	private MonitorInternetChanges monitorinternetChanges;
	private String amount,number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_for_freewifi);
		context = this;
		
		final Button recharge_10 = (Button) findViewById(R.id.recharge_10);
		final Button recharge_20 = (Button) findViewById(R.id.recharge_20);

		recharge_10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Amounts are passed as strings because they travel as intent extras and
				// RechargeForFreeWifi parses them later.
				switchToRechargePage("10");

			}
		});

		recharge_20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				switchToRechargePage("20");

			}
		});

	}

	private void switchToRechargePage(final String amount) {
		SharedPreferences wifiSessionSharedPrefes = getSharedPreferences(
				getString(R.string.wifi_data_session), Context.MODE_PRIVATE);
		final String registerdNumber = wifiSessionSharedPrefes.getString(
				getString(R.string.wifi_session_registered_number), "0");
		// The default "0" has length 1, so a missing stored number always leads to the prompt.
		// Only the length is tested.
		if(registerdNumber != null && registerdNumber.length() == 10)
			proceedToRetrieveTheOrderId(amount, registerdNumber);
		else{
			AlertDialog.Builder ab = new AlertDialog.Builder(context);
			ab.setTitle("Please enter your mobile number to proceed");
			
			final EditText numberEditText = new EditText(context);
			ab.setView(numberEditText);
			ab.setCancelable(false);
			ab.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String number = numberEditText.getText().toString();
					// On invalid input only a toast is shown; the positive button still closes the
					// dialog, so the user must tap a recharge button again.
					if(number != null && number.length() == 10)
						proceedToRetrieveTheOrderId(amount, number);
					else
						Toast.makeText(context, "Please enter valid 10 digit number", Toast.LENGTH_LONG).show();
					
				}
			});
			ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			});
			ab.create().show();
		}

	}

	private void proceedToRetrieveTheOrderId(String amount,String number) {
		this.amount = amount;
		this.number = number;
		updateSessionData();
		new InternetClass().connectToInterNet(context);
		// Any receiver left from an earlier tap is removed first, so only one listener is active.
		if (monitorinternetChanges != null) {
			try{
				unregisterReceiver(monitorinternetChanges);
			}catch(Exception e){}
		}
		monitorinternetChanges = new MonitorInternetChanges();
		IntentFilter intentFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(monitorinternetChanges, intentFilter);
		busyDialog = new ProgressDialog(context);
		busyDialog.setTitle("please wait connecting internet");
		busyDialog.show();

	}
	
	@Override
	public void onStop(){
		super.onStop();
		try{
			// monitorinternetChanges may be null or already unregistered by onReceive, so errors
			// are swallowed.
			unregisterReceiver(monitorinternetChanges);
		}catch(Exception e){}
	}
	
	
	private class MonitorInternetChanges extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String wifiName = null;
			WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			if (manager.isWifiEnabled()) {
				WifiInfo wifiInfo = manager.getConnectionInfo();
				if (wifiInfo != null) {
					NetworkInfo.DetailedState state = WifiInfo
							.getDetailedStateOf(wifiInfo.getSupplicantState());
					// The supplicant state is mapped to a detailed state. Obtaining an address
					// already counts as connected here, so the next step can start before an IP is
					// assigned.
					if (state == NetworkInfo.DetailedState.CONNECTED
							|| state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
						wifiName = wifiInfo.getSSID();
					}
				}
				System.out.println("connected wifi name is::::::::::"
						+ wifiName);
				if (wifiName!=null){
					busyDialog.dismiss();
					// Unregistered before leaving, so later network broadcasts do not start a
					// second order request.
					unregisterReceiver(this);
					Intent retreiveOrderIdIntent = new Intent(context,GetOrderIdForPG.class);
					retreiveOrderIdIntent.putExtra("number", number);
					retreiveOrderIdIntent.putExtra("amount", amount);
					startActivity(retreiveOrderIdIntent);
					finish();
				}
			}

		}
	}
	
	
	private void updateSessionData() {
		SharedPreferences sp = getSharedPreferences(
				getString(R.string.wifi_data_session), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(getString(R.string.last_wifi_session_duration), 0l);
	
		// Sets a total Wi-Fi duration of 2, with no previous session time, before the connection
		// is requested.
		editor.putInt(getString(R.string.total_wifi_duration), 2);
		editor.commit();
	}

	
	

}
