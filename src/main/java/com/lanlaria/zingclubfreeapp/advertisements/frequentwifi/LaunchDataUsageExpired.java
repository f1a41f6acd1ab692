/*
 * Runs from the alarm that StartAlarmToCheckDataUsageTime sets. It marks the wifi session
 * finished, zeroes the stored session duration and start time, then opens DataUsageExpired.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

public class LaunchDataUsageExpired extends IntentService 
{

	public LaunchDataUsageExpired() 
	{
		super("LaunchDataUsageExpired");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		System.out.println("inside launch data usage expireddd class");
		SharedPreferences sp=getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean(getString(R.string.data_session_finished),true);
		editor.putLong(getString(R.string.last_wifi_session_duration), 0);
		editor.putLong(getString(R.string.wifi_session_starting_time), 0);
		editor.commit();
		Intent launchIntent=new Intent(this,DataUsageExpired.class);
		// The flag is required because the activity is started from a service context, not from an
		// activity.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launchIntent);
		
	}


}
