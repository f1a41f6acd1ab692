/*
 * Cancels the alarm whose PendingIntent StartAlarmToCheckDataUsageTime recorded first in this
 * process; if none was recorded, get(0) throws and the exception is ignored.
 */
package com.lanlaria.zingclubfreeapp.advertisements.frequentwifi;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Intent;

public class StopAlarmToCheckDataUsage extends IntentService 
{

	public StopAlarmToCheckDataUsage() 
	{
		super("StopAlarmToCheckDataUsage");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		try
		{
			StartAlarmToCheckDataUsageTime.alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			StartAlarmToCheckDataUsageTime.alarmManager.cancel(StartAlarmToCheckDataUsageTime.intentArray.get(0));
		}catch(Exception e)
		{
			
		}
		
	}


}
