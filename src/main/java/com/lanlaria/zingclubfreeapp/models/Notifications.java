/*
 * Builds and posts status-bar alerts for wallet top-ups, c2m and m2c successes, and location
 * offers. Each public method gets a builder from setNotificationProperties with the fixed title
 * and app icon, then sets it to auto-cancel with a count of 1. It attaches a PendingIntent that
 * opens either DisplaNotification with the full message or DisplayLocationBasedNotification with
 * the offers JSON. The alert is posted under an ID parsed from a string resource, then playAudio
 * sounds the default notification tone.
 */
package com.lanlaria.zingclubfreeapp.models;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanlaria.zingclubfreeapp.R;
import com.lanlaria.zingclubfreeapp.notification.DisplayLocationBasedNotification;

/**
 * Manages notifications display
 *
 */
public class Notifications
{
	
	/**
	 * msg is the short text in the notification row; notificationMsg is the longer text
	 * DisplaNotification shows when the row is tapped.
	 */
	public void setWalletRechargeNotification( Context context, String msg, String notificationMsg )
	{
		String Title= "ZINGclub Alert";
		NotificationCompat.Builder mNotifyBuilder= setNotificationProperties( Title, msg, context );
		mNotifyBuilder.setAutoCancel( true );
		// Sets again the text already passed to setNotificationProperties; setNumber(1) attaches a
		// count of one to the notification.
		mNotifyBuilder.setContentText(msg).setNumber(1);
		
        Intent notificationIntent = new Intent( context, DisplaNotification.class );
		notificationIntent.putExtra("notification_msg", notificationMsg);

		// The resource string must parse as an int, or parseInt throws NumberFormatException
		// before anything is posted. It is used as the request code with FLAG_UPDATE_CURRENT, so a
		// matching pending intent is kept but takes the newest notificationMsg extra.
		PendingIntent pi = PendingIntent.getActivity( context, Integer.parseInt( context.getString(R.string.wallet_loaded_success_notification_id )), notificationIntent,
		PendingIntent.FLAG_UPDATE_CURRENT );
		mNotifyBuilder.setContentIntent( pi );
		NotificationManager mNotificationManager= ( NotificationManager ) context.getSystemService(context.NOTIFICATION_SERVICE);
		int notifyID= Integer.parseInt( context.getString(R.string.wallet_loaded_success_notification_id ));
		// Posting under the same ID replaces a wallet alert still on screen instead of adding a
		// second one.
		mNotificationManager.notify( notifyID, mNotifyBuilder.build() );
		playAudio( context );
	}


    /**
     * Returns an unposted builder with only title, text and small icon set; callers add the tap
     * intent and call notify themselves.
     */
    private NotificationCompat.Builder setNotificationProperties(String notificationtitle, String notificationtext,
			Context context)
	{
		NotificationCompat.Builder mNotifyBuilder=
		new NotificationCompat.Builder( context )
		// Set the content for Notification
		.setContentTitle(notificationtitle)
		.setContentText(notificationtext)
		// Set Icon
		.setSmallIcon(R.drawable.zingclub);
		return mNotifyBuilder;
	}

    /**
     * Displays notification when the c2m succeeds with required message
     */
    public void displayC2MAcceptNotification( Context context, String msg, String notificationMsg)
    {
        String Title= "ZINGclub Alert";
        NotificationCompat.Builder mNotifyBuilder= setNotificationProperties( Title, msg, context );
        mNotifyBuilder.setAutoCancel( true );
        mNotifyBuilder.setContentText(msg).setNumber(1);

        Intent notificationIntent = new Intent( context, DisplaNotification.class );
        notificationIntent.putExtra("notification_msg", notificationMsg);

        // Request code and notification ID both come from the c2m ID string, so c2m alerts have
        // their own pending intent and their own slot.
        PendingIntent pi = PendingIntent.getActivity( context, Integer.parseInt( context.getString(R.string.c2m_success_notification_id )), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        mNotifyBuilder.setContentIntent( pi );
        NotificationManager mNotificationManager= ( NotificationManager ) context.getSystemService(context.NOTIFICATION_SERVICE);
        int notifyID= Integer.parseInt( context.getString(R.string.c2m_success_notification_id ));
        mNotificationManager.notify( notifyID, mNotifyBuilder.build() );
        playAudio( context );
    }

    /*
    * Plays the default notification sound
    */
    private void playAudio(Context context)
    {
        // getRingtone may return null, so the check below plays only when a Ringtone was actually
        // obtained.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
        if( r != null )
        {
            r.play();
        }
    }

    /*
    * display m2c accept notification
    */
    public void displayM2CAcceptNotification(Context context, String msg, String notificationMsg)
    {
        String Title= "ZINGclub Alert";
        NotificationCompat.Builder mNotifyBuilder= setNotificationProperties( Title, msg, context );
        mNotifyBuilder.setAutoCancel( true );
        mNotifyBuilder.setContentText(msg).setNumber(1);

        Intent notificationIntent = new Intent( context, DisplaNotification.class );
        notificationIntent.putExtra("notification_msg", notificationMsg);

        // Same pattern as the c2m method, keyed on the m2c ID string for both request code and
        // notification ID.
        PendingIntent pi = PendingIntent.getActivity( context, Integer.parseInt( context.getString(R.string.m2c_success_notification_id )), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        mNotifyBuilder.setContentIntent( pi );
        NotificationManager mNotificationManager= ( NotificationManager ) context.getSystemService(context.NOTIFICATION_SERVICE);
        int notifyID= Integer.parseInt( context.getString(R.string.m2c_success_notification_id ));
        mNotificationManager.notify( notifyID, mNotifyBuilder.build() );
        playAudio( context );
    }

    /*
    * display location based notification
    */
    public void displayLocationBasedNotification(Context context, String msg, String offersLocationJSON)
    {
        String Title= "ZINGclub Alert";
        NotificationCompat.Builder mNotifyBuilder= setNotificationProperties( Title, msg, context );
        mNotifyBuilder.setAutoCancel( true );
        mNotifyBuilder.setContentText(msg).setNumber(1);

        Intent notificationIntent = new Intent( context, DisplayLocationBasedNotification.class );
        notificationIntent.putExtra("locationJSON", offersLocationJSON);

        // Request code here is a fixed 0, not the notification ID; FLAG_UPDATE_CURRENT still swaps
        // the newest locationJSON into a matching pending intent.
        PendingIntent pi = PendingIntent.getActivity( context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT );
        mNotifyBuilder.setContentIntent( pi );
        NotificationManager mNotificationManager= ( NotificationManager ) context.getSystemService(context.NOTIFICATION_SERVICE);
        // This ID comes from its own resource string, so a new location alert replaces the
        // previous one.
        int notifyID= Integer.parseInt( context.getString(R.string.location_based_notification_id ));
        mNotificationManager.notify( notifyID, mNotifyBuilder.build() );
        playAudio( context );
    }
}
