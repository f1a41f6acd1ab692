/*
 * Obtains one device position and broadcasts its latitude and longitude only within this app's
 * package, under the action named in the start intent. Each start reads the provider states
 * through GPSTracker, registers a live listener for GPS and for network if enabled, and schedules
 * GetLastBestLocation to read cached fixes after 20 s. The first result from either a listener or
 * the fallback cancels the timer and removes both listeners. A broadcast with STOP_FETCH_LOCATION
 * makes the service stop itself, and onDestroy then releases the listeners, timer and receiver.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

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

import java.util.Timer;
import java.util.TimerTask;

public class FetchLocation extends Service {

	// GPSTracker class
	GPSTracker networkModel;
	/**
	 * Null until the first start with an enabled provider; a cancelled Timer takes no new tasks,
	 * so each start builds a fresh one.
	 */
	Timer timer;
	boolean isGpsEnabled;
	/**
	 * Captured on each start; the fallback reads cached fixes only for providers that were enabled
	 * at that moment.
	 */
	boolean isNetworkProvideEnabled;

	LocationManager locationManager;

	private StopFetchLocationReceiver stopFetchLocationReceiver;
	/**
	 * A broadcast with this action reaches the receiver registered in onStart and makes the
	 * service stop itself.
	 */
	protected static final String STOP_FETCH_LOCATION = "com.lanlaria.zingclubfreeapp.home.searchoffers.FetchLocation.StopFetchLocationReceiver";

	/**
	 * Whichever listener fires first cancels the fallback timer and removes both listeners before
	 * reporting, so one start yields one live result.
	 */
	LocationListener locationListnerGPS = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationManager.removeUpdates(locationListnerGPS);
			locationManager.removeUpdates(locationListenerNetwork);
			foundTheLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Network counterpart of the GPS listener, with the same first-fix-wins handling.
	 */
	LocationListener locationListenerNetwork = new LocationListener() {
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}

		public void onLocationChanged(Location location) {
			timer.cancel();
			locationManager.removeUpdates(locationListenerNetwork);
			locationManager.removeUpdates(locationListnerGPS);
			foundTheLocation(location);
		}
	};

	Context context = this;
	private String affiliated_intent_action;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		networkModel = new GPSTracker();

		try {
			// If the start intent is null, the exception is caught and the action from an earlier
			// start stays in place.
			affiliated_intent_action = intent.getStringExtra("affiliated_intent_action");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Registered on the first start, before the provider check, so the stop broadcast works
		// even when no provider is enabled.
		stopFetchLocationReceiver();

		isNetworkProvideEnabled = networkModel.getNetworkstate(context);
		isGpsEnabled = networkModel.getGpsstate(context);

		// With both providers off, nothing is requested and no timer is scheduled, so no broadcast
		// is sent and the service keeps running until stopped.
		if (isGpsEnabled == false && isNetworkProvideEnabled == false) {

		} else {
			if (locationManager == null)
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Zero minimum time and distance ask for every update; the first one delivered ends
			// the search.
			if (isGpsEnabled)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListnerGPS);
			if (isNetworkProvideEnabled)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			// The fallback runs 20000 ms (20 s) after start unless a live fix cancels the timer
			// first. A later start replaces the timer of the one before.
			stopTimer();
			timer = new Timer();
			timer.schedule(new GetLastBestLocation(), 20000);
		}
	}

	@SuppressLint({"DefaultLocale", "UseValueOf"})
	private void foundTheLocation(Location location) {
		double currentlattitude = location.getLatitude();
		double currentlongitude = location.getLongitude();
		// Longitude goes first to match the parameter order of sendLocationValues; a fix at
		// latitude 12.97, longitude 77.59 is broadcast as lat 12.97 and long 77.59.
		sendLocationValues(currentlongitude, currentlattitude);
	}

	private void sendLocationValues(double longitude, double lattitude) {
		Intent sendResultIntent = new Intent(affiliated_intent_action);
		sendResultIntent.setPackage(getPackageName());
		sendResultIntent.putExtra("lat", lattitude);
		sendResultIntent.putExtra("long", longitude);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(sendResultIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Registers a receiver for the broadcast that stops this service
	 */
	private void stopFetchLocationReceiver() {
		// The guard registers the receiver once per service instance, so repeated starts do not
		// stack registrations.
		if (stopFetchLocationReceiver != null)
			return;
		IntentFilter intentFilter = new IntentFilter(STOP_FETCH_LOCATION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopFetchLocationReceiver = new StopFetchLocationReceiver();
		registerReceiver(stopFetchLocationReceiver, intentFilter);
	}

	/**
	 * Receiver telling the service to stop (stops itself when received)
	 */
	public class StopFetchLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context con, Intent intent) {
			// stopSelf leads to onDestroy, which removes the listeners, cancels the timer and
			// unregisters this receiver.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If no provider was ever enabled, locationManager and timer are null; each release step
		// catches its own exception so the remaining steps still run.
		unregisterGPSLocationUpdates();
		unregisterNetworkLocationUpdates();
		stopTimer();
		try {
			unregisterReceiver(stopFetchLocationReceiver);
		} catch (Exception e) {
		}
	}

	private void unregisterGPSLocationUpdates() {
		try {
			locationManager.removeUpdates(locationListnerGPS);
		} catch (Exception e) {
		}
	}

	private void unregisterNetworkLocationUpdates() {
		try {
			locationManager.removeUpdates(locationListenerNetwork);
		} catch (Exception e) {
		}
	}

	private void stopTimer() {
		try {
			timer.cancel();
		} catch (Exception e) {
		}
	}

	/**
	 * Timed fallback that reads the cached fixes of the enabled providers. If neither provider has
	 * one, it schedules itself again in 20 s on the same timer, unless a live fix or onDestroy
	 * cancelled the timer meanwhile.
	 */
	class GetLastBestLocation extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's background thread rather than the main thread.
			Location gps_loc = null, net_loc = null;

			if (locationManager == null)
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (isGpsEnabled)
				gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (isNetworkProvideEnabled)
				net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (gps_loc != null && net_loc != null) {
				// both known: report the newer fix, then stop the timer and both listeners
				if (gps_loc.getTime() > net_loc.getTime())
					foundTheLocation(gps_loc);
				else
					foundTheLocation(net_loc);
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} else {
				if (gps_loc != null) {
					foundTheLocation(gps_loc);
					timer.cancel();
					locationManager.removeUpdates(locationListnerGPS);
					locationManager.removeUpdates(locationListenerNetwork);
				} else if (net_loc != null) {
					foundTheLocation(net_loc);
					timer.cancel();
					locationManager.removeUpdates(locationListnerGPS);
					locationManager.removeUpdates(locationListenerNetwork);
				} else {
					try {
						timer.schedule(new GetLastBestLocation(), 20000);
					} catch (IllegalStateException e) {
					}
				}
			}
		}
	}

}
