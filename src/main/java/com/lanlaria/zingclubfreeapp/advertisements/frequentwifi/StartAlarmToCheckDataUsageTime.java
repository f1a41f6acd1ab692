/*
 * Sets a one-shot wake-up alarm for when the remaining free wifi time runs out; at that point
 * LaunchDataUsageExpired runs. The remaining time is the allowed total in minutes minus the
 * seconds already used. The used time resets once the repeat period since the last session has
 * passed. alarmManager and intentArray are static so that StopAlarmToCheckDataUsage can cancel the
 * alarm.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lanlaria.zingclubfreeapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class StartAlarmToCheckDataUsageTime extends IntentService 
{

	protected static AlarmManager alarmManager;
	protected static ArrayList<PendingIntent> intentArray=new ArrayList<PendingIntent>();
	private Context context=this;
	public StartAlarmToCheckDataUsageTime() 
	{
		super("StartAlarmToCheckDataUsageTime");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Calendar sentcalendar=retrieveNextAddOccuranceTime();
		Intent myIntent3=new Intent(context,LaunchDataUsageExpired.class);
		// The data URI, request code 0 and no flags make each call return the same PendingIntent,
		// so a new set replaces the earlier alarm rather than adding one; the list still gains an
		// entry each call.
		myIntent3.setData(Uri.parse("timer:myIntent3"));
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent3, 0);
		alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,sentcalendar.getTimeInMillis(),pendingIntent);
		intentArray.add(pendingIntent);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

		System.out.println("alarm is set to::"+sdf.format(sentcalendar.getTime()));

		
	}
	
	private Calendar retrieveNextAddOccuranceTime() 
	{
		Calendar nextOccurance=Calendar.getInstance();
		long wifiDuration=getFreeDuration();
		// With 45 seconds left, 45 seconds are added. With 1250 seconds left, 20 minutes and 50
		// seconds are added. With zero left, the alarm is due at once.
		if(wifiDuration<=60)
		{
			nextOccurance.add(Calendar.SECOND, (int)wifiDuration);
		}else
		{
			nextOccurance.add(Calendar.MINUTE, (int)(wifiDuration/60));
			nextOccurance.add(Calendar.SECOND, (int)(wifiDuration%60));
		}
		return nextOccurance;
	}
	
	private  long getFreeDuration()
	{
		SharedPreferences sp=getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		long lastUsedSessionDuration=getLastUsedSessionDuration();
		int totalDuration=sp.getInt(getString(R.string.total_wifi_duration),Integer.parseInt(getString(R.string.free_wifi_duration)));
		long totalDurationInseconds=totalDuration*60;
		long remainingDuration=0;
		// Remaining time never goes below zero. With a 30-minute total, 1800 seconds minus 600
		// used gives 1200, and more than 1800 used gives 0.
		if(totalDurationInseconds>=lastUsedSessionDuration)
		{
			remainingDuration=totalDurationInseconds  -   lastUsedSessionDuration;
		}
		return remainingDuration;
	}
	// this function will return the data usage time on last session in seconds
	private long getLastUsedSessionDuration()
	{
		long lastUsedSessionDuration=0;
		SharedPreferences sp=getSharedPreferences(getString(R.string.wifi_data_session), MODE_PRIVATE);
		long lastKnownTime=sp.getLong(getString(R.string.wifi_last_session_time), 0);
		long maximumTIme=getMaximumTime(lastKnownTime);
		long currentTImeinMS=Calendar.getInstance().getTimeInMillis();
		// Once the repeat period since the last session has passed, the used time and the total
		// are reset and 0 is returned, which restores the full allowance.
		if(currentTImeinMS>=maximumTIme)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(getString(R.string.last_wifi_session_duration), 0);
			editor.putInt(getString(R.string.total_wifi_duration), Integer.parseInt(getString(R.string.free_wifi_duration)));
			editor.commit(); 
		}else
		{
			lastUsedSessionDuration=sp.getLong(getString(R.string.last_wifi_session_duration),0);
		}
			return lastUsedSessionDuration;
	}

	private long getMaximumTime(long lastKnownTime) 
	{
		Calendar calendar=Calendar.getInstance();
		// With no recorded session time, the period is counted from now, so the reset branch is
		// not taken and the stored duration is used.
		if(lastKnownTime>0)
		{
			calendar.setTimeInMillis(lastKnownTime);
		}
		calendar.add(Calendar.MINUTE, Integer.parseInt(getString(R.string.free_wifi_repeat_duration)));
		return calendar.getTimeInMillis();
	}

	
	
}
