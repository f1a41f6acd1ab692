package com.lanlaria.zingclubfreeapp.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.lanlaria.zingclubfreeapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CheckAndSearchForLocationNotification extends Service
{
    private Context context;
    private final String LOCATION_UPDATES_ACTION="com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification.LocationUpdates";
    public static final String STOP_SERVICE= "com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification.StopFetchLocationReceiver";
    public static final String SETTINGS_UPDATE_ACTION="com.lanlaria.zingclubfreeapp.notification.CheckAndSearchForLocationNotification.settingsUpdateBroadCastReceiver";
    private SharedPreferences notificationSharedPreference;
    private int selectedSetting;

    protected static AlarmManager alarmManager;
    protected static ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();
    private LocationUpdates locationUpdatesReceiver;
    private StopFetchLocationReceiver stopFetchLocationReceiver;
    private SettingsUpdateBroadCastReceiver settingsUpdateBroadCastReceiver;
    public static boolean isServiceRunning=false;

    public CheckAndSearchForLocationNotification()
    {
        context=this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        System.out.println("inside onstart of check and search for location service");
        isServiceRunning=true;
        //shared preference to hold notification settings
        notificationSharedPreference=getSharedPreferences(getString(R.string.notification_setting_shared_preference), MODE_PRIVATE);

        //registering receiver to stop location update receiver when user wants to cancel
        stopFetchLocationReceiver();

        //register settings update broadcast Receiver
        registerSettingsUpdateReceiver();

        if(checkForNotificationSettings())
        {
            //registering for location updates
            startLocationService();
        }
        return START_STICKY;
    }


    /*
    * Checks for user selected notification settings
    * return true if notification can be displayed
    * return false if notification should not be displayed
    */
    private boolean checkForNotificationSettings()
    {
        //loading user selected notification settings
        selectedSetting=notificationSharedPreference.getInt(getString(R.string.selected_notification_setting), R.id.notification_multiple_time);

        //checking whether notification can be displayed with selected setting
        return checkConditionForSelectedSetting();
    }

    /*
    * Checks whether notification can be displayed with the selected setting
    * return :true if the notification can be displayed
    * return :false if the notification cannot be displayed
    */
    private boolean checkConditionForSelectedSetting()
    {
        boolean shouldDisplay=true;
        switch(selectedSetting)
        {
            //if user selected for multiple times
            case R.id.notification_multiple_time:
                shouldDisplay=checkAndShowNotification(1);
                break;

            //if user selected for only one time in a day
            case R.id.notification_only_ones_in_day:
                shouldDisplay=checkAndShowNotification(24);
                break;

            //if user selected for only one time in week
            case R.id.notification_ones_in_week:
                shouldDisplay=checkAndShowNotification(168);
                break;

            //if user selected for no notifications
            case R.id.no_notification:
                shouldDisplay=false;
                break;

            default:
                break;
        }
        return shouldDisplay;
    }

    /*
    * checkAndShowNotification  checks and set the alarm to show notification with selected condition
    * time period is a hour equivalent to the selected setting
    * time period is a 1 for multiple times , 24 for once in a day , 168 for once in a week
    * returns true if notification cab be displayed
    * return false if notification cannot be displayed with the in countered condition
    */
    private boolean checkAndShowNotification(int timePeriod)
    {
        boolean displayNotification=true;
        long nextNotificationDisplayTIme;

        //Loading notification dispaly time stamp in millis
        long lastTimeNotificationShowned=notificationSharedPreference.getLong(getString(R.string.last_time_notification_showned), 0);

        if(lastTimeNotificationShowned != 0)
        {
            Calendar calendar=Calendar.getInstance();

            //loading current time stamp
            long currentTimeStamp=calendar.getTimeInMillis();

            //adding period to display next notification
            calendar.setTimeInMillis(lastTimeNotificationShowned);
            calendar.add(Calendar.MINUTE, timePeriod * 60);
            nextNotificationDisplayTIme=calendar.getTimeInMillis();

            //checking whether the period since the last notification has passed
            if(nextNotificationDisplayTIme <= currentTimeStamp)
            {
                displayNotification=true;
            }
            else
            {
                displayNotification=false;
                //set alarm for next notification display time , needs the time for next notification in millis
                setAlarmToShowNextNotification(nextNotificationDisplayTIme-currentTimeStamp);
            }
        }
        return displayNotification;
    }

    /*
    * setAlarmToShowNextNotification() sets the alarm to call the service again after the given time in millis
    * param1: Needs time in millis(long value) after which the alarm will be launched
    */
    private void setAlarmToShowNextNotification(long timeStamp)
    {
        int timeStampInSeconds=(int)(timeStamp)/1000;
        int timeStampInMinutes=(int)timeStampInSeconds/60;
        System.out.println("next notification will be shown after :"+timeStampInMinutes);

        //setting the time
        Calendar sentcalendar= Calendar.getInstance();

        //adding specified time to current time
        sentcalendar.add(Calendar.MILLISECOND, (int)timeStamp);

        Intent myIntent3 = new Intent(context, CheckAndSearchForLocationNotification.class );
        myIntent3.setData(Uri.parse("timer:myIntent3"));
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, myIntent3,0 );
        alarmManager=(AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, sentcalendar.getTimeInMillis(), pendingIntent);

        //Pending intents stored for future purpose
        intentArray.add(pendingIntent);

        SimpleDateFormat sdf= new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        System.out.println("alarm is set to::"+sdf.format(sentcalendar.getTime()));
    }

    /*
    * Unregisters LOCATION_UPDATES_ACTION broadcast receiver if its registered
    */
    private void unRegisterLocationUpdates()
    {
        try
        {
            //unRegistering LOCATION_UPDATES_ACTION broadcast receiver
            this.unregisterReceiver(locationUpdatesReceiver);
        }
        catch (Exception e)
        {
        }
    }

    /*
    * starts FetchAndDisplayNotificationService to process received location
    * starts the service by passing current lat and lang
    * @param1: latitude value
    * @param2: langitude value
    */
    private void displayNotification(double lat, double lang)
    {
        //starting intent to fetch and display notification
        Intent intent = new Intent( context, FetchAndDisplayNotificationService.class );
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lang);
        startService( intent );

        //setting the time for last time notification shown
        SharedPreferences.Editor notificationSharedPreferenceEditor=notificationSharedPreference.edit();

        //updating the last time the notification showned
        notificationSharedPreferenceEditor.putLong(getString(R.string.last_time_notification_showned), Calendar.getInstance().getTimeInMillis());

        notificationSharedPreferenceEditor.commit();
    }

    /*
    * register to receive broadcast from applications which calls to stop fetching locaton
    */
    private void stopFetchLocationReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( STOP_SERVICE );
        intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
        unRegistreStopFetchLocationReceiver();
        stopFetchLocationReceiver = new StopFetchLocationReceiver();
        registerReceiver(stopFetchLocationReceiver, intentFilter);
    }

    /*
    * unregistering the stop fetching location receiver
    */
    private void unRegistreStopFetchLocationReceiver()
    {
        try
        {
            unregisterReceiver( stopFetchLocationReceiver );
        }
        catch( Exception e )
        {
        }
    }


    /*
    *stop existing alarms
    */
    private void stopAlarms()
    {
        try
        {
            alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
            alarmManager.cancel(intentArray.get(0));
        }
        catch (Exception e)
        {
        }
    }

    /*
    * Initializes receiver to receive loctions from intentservice
    * Starts SearchLocationForNotification service to retrieve location from gps or network provider
    */
    private void startLocationService()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( LOCATION_UPDATES_ACTION );
        intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
        unRegisterLocationUpdates();
        locationUpdatesReceiver=new LocationUpdates();
        this.registerReceiver( locationUpdatesReceiver, intentFilter );

        //service call to search for location
        Intent locationServiceIntent=new Intent( context,com.lanlaria.zingclubfreeapp.notification.SearchLocationForNotification.class );

        //Putting the updateIntentAction action for intent to update location to activity
        locationServiceIntent.putExtra("updateIntentAction", LOCATION_UPDATES_ACTION);
        startService(locationServiceIntent);
    }

    /*
    * Stops the SearchLocationForNotification service by sending a broadcast
    */
    private void stopSearchLocationForNotificationService()
    {
        Intent stopLocationService=new Intent("com.lanlaria.zingclubfreeapp.notification.SearchLocationForNotification.StopFetchLocationReceiver");
        stopLocationService.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(stopLocationService);
    }

    /*
    * register to receive notification settings updation from application
    */
    private void registerSettingsUpdateReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction( SETTINGS_UPDATE_ACTION );
        intentFilter.addCategory( Intent.CATEGORY_DEFAULT );
        unRegisterSettingsUpdateBroadCastReceiver();
        settingsUpdateBroadCastReceiver = new SettingsUpdateBroadCastReceiver();
        registerReceiver(settingsUpdateBroadCastReceiver, intentFilter);
    }

    /*
    * unregister settings update broadcast receiver
    */
    private void unRegisterSettingsUpdateBroadCastReceiver()
    {
        try
        {
            unregisterReceiver( settingsUpdateBroadCastReceiver );
        }
        catch( Exception e )
        {
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        System.out.println("inside ondestroy of check and search for location service");
        isServiceRunning=false;
        unRegisterLocationUpdates();
        unRegistreStopFetchLocationReceiver();
        stopAlarms();
        stopSearchLocationForNotificationService();
        unRegisterSettingsUpdateBroadCastReceiver();
    }

    private class LocationUpdates extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            //Received latitude
            double lat= intent.getDoubleExtra("lat", 0);

            //received langitude
            double lang=  intent.getDoubleExtra("lang", 0);
            System.out.println("inside sevice CheckSearchForLocation:"+lat+","+lang);

            //calling function to fetch and display notification
            displayNotification(lat, lang);
            //if selected setting does not contain any more notifications then disable reveiving location updates
            if( ! checkForNotificationSettings())
            {
                //stopping location updates receiving
                unRegisterLocationUpdates();

                //stopping location service
                Intent stopLocationService=new Intent("com.lanlaria.zingclubfreeapp.notification.SearchLocationForNotification.StopFetchLocationReceiver");
                stopLocationService.addCategory(Intent.CATEGORY_DEFAULT);
                sendBroadcast(stopLocationService);
            }
        }
    }

    public class StopFetchLocationReceiver extends BroadcastReceiver
    {
        /*
        * Broadcast receiver to stop service
        * stops the service whenever it receives stop service broadcast
        */
        @Override
        public void onReceive(Context con,Intent intent)
        {
            stopSelf();
        }
    }

    private class SettingsUpdateBroadCastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            System.out.println("inside settings update broadcast receiver");


            //stoping search location for notification service
            stopSearchLocationForNotificationService();


            if( checkForNotificationSettings())
            {
                //restarting location updates
                startLocationService();
            }
        }
    }
}
