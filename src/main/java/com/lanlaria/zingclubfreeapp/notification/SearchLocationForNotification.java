/*
 * Listens for location fixes from the GPS and network providers and broadcasts each fix to the
 * action named by the starting intent. onStart reads that action, registers a receiver that stops
 * the service on STOP_FETCH_LOCATION, and checks provider states through GPSTracker. It then
 * requests updates from each enabled provider with a one-hour minimum interval. Every fix, from
 * either listener, goes through foundTheLocation and sendLocationValues, which broadcast lat and
 * lang extras restricted to this package. GetLastBestLocation picks the newer of the last known
 * GPS and network fixes, and onDestroy removes the receiver, the timer and both listeners.
 */
package com.lanlaria.zingclubfreeapp.notification;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.lanlaria.zingclubfreeapp.home.searchoffers.GPSTracker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to find the current location of the user. 
 * 
 *
 */

public class SearchLocationForNotification extends Service {

	GPSTracker networkModel;
	LocationManager locationManager;
	LocationListener locationListnerGPS;
	LocationListener locationListenerNetwork;

	Timer timer;

	private String updateIntentAction;
	boolean isGpsEnabled;
	boolean isNetworkProvideEnabled;
	Context context;
	private StopFetchLocationReceiver stopFetchLocationReceiver;
	protected static final String STOP_FETCH_LOCATION = "com.lanlaria.zingclubfreeapp.notification.SearchLocationForNotification.StopFetchLocationReceiver";

	/**
	 * The listeners are built once in the constructor so that the same instances given to
	 * requestLocationUpdates can later be given to removeUpdates.
	 */
	public SearchLocationForNotification() {
		locationListnerGPS = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				System.out.println("location  detected in gps");
				foundTheLocation(location);
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}
		};
		locationListenerNetwork = new LocationListener() {
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {
				System.out.println("location  detected in network provider");
				foundTheLocation(location);
			}
		};
		context = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A service can be restarted with a null intent; with no action to broadcast to, the
		// service stops at once.
		if (intent == null) {
			stopSelf();
			return;
		}
		networkModel = new GPSTracker();
		try {
			updateIntentAction = intent.getStringExtra("updateIntentAction");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*
		 * To register the broadcast for stopping this service
		 */
		stopFetchLocationReceiver();

		isNetworkProvideEnabled = networkModel.getNetworkstate(context);
		isGpsEnabled = networkModel.getGpsstate(context);

		// When neither provider is enabled, no updates are requested and no timer is created, so
		// nothing is broadcast until the service is stopped.
		if (isGpsEnabled || isNetworkProvideEnabled) {

			// onStart runs again for each startService call, and the manager is fetched only the
			// first time.
			if (locationManager == null)
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);

			if (isGpsEnabled) {
				// The minimum time is 60 * 60 * 1000 = 3,600,000 ms (one hour) and the minimum
				// distance is 0, so updates are paced by time alone.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 60 * 60 * 1000, 0,
						locationListnerGPS);
			}
			// Both providers can be registered at once, and a fix from either one is broadcast
			// separately.
			if (isNetworkProvideEnabled) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 60 * 60 * 1000, 0,
						locationListenerNetwork);
			}
			timer = new Timer();
		}

	}

	@SuppressLint({ "DefaultLocale", "UseValueOf" })
	private void foundTheLocation(Location location) {
		double currentLattitude = location.getLatitude();
		double currentLongitude = location.getLongitude();
		System.out.println("location  found:" + currentLattitude + ","
				+ currentLongitude);
		// Arguments go longitude first, then latitude, matching the parameter order of
		// sendLocationValues.
		sendLocationValues(currentLongitude, currentLattitude);
	}

	private void sendLocationValues(double currentLongitude,
			double currentLattitude) {
		// Receivers read the values as the double extras lat and lang.
		Intent sendResultIntent = new Intent(updateIntentAction);
		sendResultIntent.setPackage(getPackageName());
		sendResultIntent.putExtra("lat", currentLattitude);
		sendResultIntent.putExtra("lang", currentLongitude);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(sendResultIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	class GetLastBestLocation extends TimerTask {
		@Override
		public void run() {
			Location net_loc = null;
			Location gps_loc = null;
			if (locationManager == null) {
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			}

			if (isGpsEnabled)
				gps_loc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (isNetworkProvideEnabled)
				net_loc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// getTime is the fix time in milliseconds since the epoch, and on a tie the
				// network fix wins: GPS 2000 against network 1000 picks GPS, while 1000 against
				// 1000 picks network.
				if (gps_loc.getTime() > net_loc.getTime()) {
					System.out.println("location found in timer");
					foundTheLocation(gps_loc);
				} else {
					System.out.println("location found in timer");
					foundTheLocation(net_loc);
				}
			} else if (gps_loc != null) {
				System.out.println("location found in timer");
				foundTheLocation(gps_loc);
			} else if (net_loc != null) {
				System.out.println("location found in timer");
				foundTheLocation(net_loc);
			}
		}
	}

	private void stopFetchLocationReceiver() {
		// The guard keeps repeated onStart calls from registering a second receiver for the same
		// action.
		if (stopFetchLocationReceiver != null)
			return;
		IntentFilter intentFilter = new IntentFilter(STOP_FETCH_LOCATION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopFetchLocationReceiver = new StopFetchLocationReceiver();
		registerReceiver(stopFetchLocationReceiver, intentFilter);
	}

	public class StopFetchLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			// stopSelf ends the service whatever starts are pending, which leads to onDestroy and
			// the cleanup there.
			SearchLocationForNotification.this.stopSelf();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("inside on Destroy of serachLocationFor Notification");
		unRegisterFetchLocationReceiver();
		unRegisterUpdates();
	}

	private void unRegisterFetchLocationReceiver() {
		try {
			unregisterReceiver(stopFetchLocationReceiver);
		} catch (Exception e) {

		}
	}

	private void unRegisterUpdates() {
		try {
			// The timer is null when no provider was enabled.
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {

		}
		try {
			// locationManager is null when no provider was enabled; each removal is wrapped
			// separately so that one failure does not skip the other.
			locationManager.removeUpdates(locationListnerGPS);
		} catch (Exception e) {

		}
		try {
			locationManager.removeUpdates(locationListenerNetwork);
		} catch (Exception e) {

		}
	}
}
