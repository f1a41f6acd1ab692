/*
 * A started service that gets one location fix and broadcasts its latitude and longitude, limited
 * to this app, on the action from the start intent's "intentAction" extra. It asks networkModel
 * which providers are on. It then requests continuous updates from each enabled provider and arms
 * a 20-second timer whose task looks for a cached fix. A live fix cancels the timer, a cached fix
 * cancels it as well, and either one removes both listeners. If neither provider is on, nothing is
 * requested and nothing is broadcast. A STOP_FETCH_LOCATION broadcast, or onDestroy, tears down
 * the same timer and listeners.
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

public class SeachLocationForDisplayNearOffers extends Service {

	Context context = this;
	boolean isGpsEnabled, isNetworkProvideEnabled;
	LocationManager locationManager;
	protected static final String STOP_FETCH_LOCATION = "com.lanlaria.zingclubfreeapp.home.searchoffers.SeachLocationForDisplayNearOffers";
	private StopFetchLocationReceiver stopFetchLocationReceiver;
	/**
	 * This one field is shared by onStart, both listeners, the stop receiver and
	 * GetLastBestLocation. Cancelling it drops the first check and any rescheduled check.
	 */
	Timer timer;
	GPSTracker networkModel;
	private String intentAction;

	/**
	 * Each start reads intentAction again and replaces the timer. A second start while a check is
	 * pending therefore restarts the 20-second wait, and the latest action is the one used.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		if (stopFetchLocationReceiver == null) {
			stopFetchLocationReceiver();
		}
		networkModel = new GPSTracker();
		// If reading the extra throws, intentAction keeps its previous value.
		try {
			intentAction = intent.getStringExtra("intentAction");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		/*
		 * getting network provider status
		 */
		isNetworkProvideEnabled = networkModel.getNetworkstate(context);
		//to chk whether gps is enabled or not
		isGpsEnabled = networkModel.getGpsstate(context);

		if(isGpsEnabled || isNetworkProvideEnabled){
		if (locationManager == null) {
			locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			}
		if (isGpsEnabled) {
			// Zero minimum time and distance ask for every update the provider produces; the first
			// one removes the listener.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListnerGPS);
			}
		if (isNetworkProvideEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}

		// Cancelling the earlier timer stops a check left over from a previous start from firing
		// as well.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new GetLastBestLocation(), 20000);
		}
	}

	/**
	 * The first live fix cancels the timer so no cached-fix check follows. It also removes both
	 * listeners, so the other provider cannot send a second fix.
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

	LocationListener locationListenerNetwork = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			timer.cancel();
			locationManager.removeUpdates(locationListenerNetwork);
			locationManager.removeUpdates(locationListnerGPS);
			foundTheLocation(location);
		}
	};

	/**
	 * sendLocationValues takes longitude first, so the arguments are passed in that order; the
	 * broadcast still puts latitude under "lat".
	 */
	@SuppressLint({"DefaultLocale", "UseValueOf"})
	private void foundTheLocation(Location location) {
		System.out.println("inside found location service");
		double currentlattitude = location.getLatitude();
		double currentlongitude = location.getLongitude();
		System.out.println("inside found location service");
		sendLocationValues(currentlongitude, currentlattitude);
	}

	private void sendLocationValues(double longitude, double lattitude) {
		Intent sendResultIntent = new Intent(intentAction);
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

	private void stopFetchLocationReceiver() {
		IntentFilter intentFilter = new IntentFilter(STOP_FETCH_LOCATION);
		// to get default category used
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopFetchLocationReceiver = new StopFetchLocationReceiver();
		registerReceiver(stopFetchLocationReceiver, intentFilter);

	}

	/**
	 * The null checks cover a start in which no provider was enabled, where the timer and
	 * locationManager were never created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(locationListnerGPS);
			locationManager.removeUpdates(locationListenerNetwork);
		}
		try {
			unregisterReceiver(stopFetchLocationReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * If no provider was enabled, timer is null here; the NullPointerException thrown after
	 * stopSelf is ignored.
	 */
	public class StopFetchLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context con, Intent intent) {
			try {
				stopSelf();
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Runs on the Timer's own thread. When both providers have a cached fix, it uses the newer one
	 * by getTime. For example, GPS at 1000 ms and network at 1500 ms gives the network fix, and
	 * equal times also give the network fix.
	 */
	class GetLastBestLocation extends TimerTask {

		@Override
		public void run() {
			Location gps_loc = null;
			Location net_loc = null;

			if (locationManager == null) {
				locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
			}

			if (isGpsEnabled) {
				gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (isNetworkProvideEnabled) {
				net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if ((gps_loc != null) && (net_loc != null)) {
				if (gps_loc.getTime() > net_loc.getTime()) {
					foundTheLocation(gps_loc);
				} else {
					foundTheLocation(net_loc);
				}
				// Cancelling the timer from inside its own task lets this run finish but stops any
				// further tasks.
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} else if (gps_loc != null) {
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
				// No cached fix yet, so check again 20 s later on the same timer, unless a live fix
				// or a stop cancelled it meanwhile.
				try {
					timer.schedule(new GetLastBestLocation(), 20000);
				} catch (IllegalStateException e) {
				}
			}
		}
	}
}
