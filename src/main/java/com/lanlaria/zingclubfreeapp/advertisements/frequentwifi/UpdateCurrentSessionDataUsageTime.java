/*
 * Closes the current wifi session in the wifi_data_session preferences. When the last used wifi
 * matches the configured SSID and a start time was recorded, the elapsed seconds are added to the
 * stored session duration. In the matching case, the current time is also saved as the last
 * session time, which StartAlarmToCheckDataUsageTime measures its reset period from. The start
 * time is always cleared, so the same stretch is never counted twice.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanlaria.zingclubfreeapp.R;

import java.util.Calendar;

public class UpdateCurrentSessionDataUsageTime extends IntentService 
{

	public UpdateCurrentSessionDataUsageTime() 
	{

		super("UpdateCurrentSessionDataUsageTime");

	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences sp = getSharedPreferences("demo_wifi", MODE_PRIVATE);
		SharedPreferences wifiSessionSharedPrefes = getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		SharedPreferences.Editor wifiSessioneditor = wifiSessionSharedPrefes.edit(); 
		String testWifi=sp.getString("wifi_name", getString(R.string.wifi_name));
		String lastUsedWifi=wifiSessionSharedPrefes.getString("last_used_wifi_name", "");
		if(lastUsedWifi!=null && lastUsedWifi.equals(testWifi))
		{
			long currentTime=Calendar.getInstance().getTimeInMillis();
			long lastUsedTime=wifiSessionSharedPrefes.getLong(getString(R.string.wifi_session_starting_time), 0);
			if(lastUsedTime>0)
			{
				// For a start at 10:00:00 and now 10:05:30, 330 seconds are added to a previous
				// 600, giving 930.
				long currentUsedSession = (currentTime-lastUsedTime)/1000;
				long previousSession = wifiSessionSharedPrefes.getLong(getString(R.string.last_wifi_session_duration), 0);
				long totalUsedSession = currentUsedSession + previousSession;
				wifiSessioneditor.putLong(getString(R.string.last_wifi_session_duration), totalUsedSession);
				wifiSessioneditor.commit(); 
				System.out.println("total data session used is:"+totalUsedSession);
			}
			wifiSessioneditor.putLong(getString(R.string.wifi_last_session_time), Calendar.getInstance().getTimeInMillis());
			wifiSessioneditor.commit(); 
		}
		wifiSessioneditor.putLong(getString(R.string.wifi_session_starting_time), 0);
		wifiSessioneditor.commit(); 
		System.out.println("inside update current session data usage class");
		System.out.println("last usedwifi is:" + lastUsedWifi + ";");
		System.out.println("testing wifi name isname is:" + testWifi);
	}



}
