/*
 * Turns an incoming message text into free Wi-Fi time. The text is checked for the recharge hint,
 * the last number in it is read as the amount, and the amount is mapped to a duration. A non-zero
 * duration is written to the Wi-Fi session preferences before a success screen is launched. The
 * work runs on the IntentService worker thread, one intent at a time.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi.kioskrecharge;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

//this class gets called when we found the particular messages from the kiosk recharge
public class KioskRechargeSMSProcess extends IntentService {
	
	private Context context;
	public KioskRechargeSMSProcess() {
		super("KioskRechargeSMSProcess");
		context = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String msg = intent.getStringExtra("msg");
		int amount = processForAmount(msg);
		int duration = calculateFreeWifiDuration(amount);
		// Zero means the message did not match or the amount was not 10 or 20, so the stored
		// session is left untouched.
		if(duration !=0)
			updateSharedPreferese(duration);
	}
	
	private int processForAmount(String msg){
		// The message is lowercased before the search, so the hint only matches if it has no
		// capital letters.
		return msg.toLowerCase().contains(getString(R.string.wifi_recharge_hint)) ? getAmount(msg) : 0;
	}

	private int calculateFreeWifiDuration(int amount) {
		int duration = 0;
		if(amount != 0)
			switch (amount) {
			case 10:
				duration = 2;
				break;
			case 20:
				duration = 3;
				break;
			}
		return duration;
	}

	private void updateSharedPreferese(int duration) {
		SharedPreferences wifiSessionSharedPrefes = getSharedPreferences(
				getString(R.string.wifi_data_session),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor wifiSessioneditor = wifiSessionSharedPrefes
				.edit();
		wifiSessioneditor.putLong(getString(R.string.wifi_last_session_time),
				0l);
		wifiSessioneditor.putLong(
				getString(R.string.last_wifi_session_duration), 0l);
		wifiSessioneditor.putBoolean(
				getString(R.string.data_session_finished), false);
		wifiSessioneditor.putLong(
				getString(R.string.last_wifi_session_duration), 0l);
		wifiSessioneditor.putInt(getString(R.string.total_wifi_duration),
				duration);
		// commit writes synchronously and returns false on failure, so the success screen appears
		// only once the new duration is stored.
		if (wifiSessioneditor.commit())
			displayKioskRechargeSuccessState("Wifi has been recharged successfully and enjoy free wifi up to "+duration+" minutes");

	}
	
	private void displayKioskRechargeSuccessState(String result){
		Intent intent = new Intent(context,DisplayKioskRechargeSuccessState.class);
		intent.putExtra("result", result);
		// A service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	
	
	
	private int getAmount(String msg){
		int amount = 0;
		String[] msgParts = msg.trim().split(" ");
		// Tokens are scanned from the end, so the last numeric one wins. For "amount 20 received",
		// "received" is skipped and "20" gives 20; with no numeric token the result stays 0.
		for (int i = (msgParts.length - 1); i >= 0; i--) {
			String eachPart = msgParts[i].toString().trim();
			if (isNumeric(eachPart)) {
				amount = Integer.parseInt(eachPart);
				break;
			}
		}
		
		return amount;
	}
	
	public static boolean isNumeric(String str)
	{
	  boolean parsed;
		try {
			Double.parseDouble(str);
			parsed = true;
		} catch (NumberFormatException nfe) {
			parsed = false;
		}
		return parsed;
	}
}
