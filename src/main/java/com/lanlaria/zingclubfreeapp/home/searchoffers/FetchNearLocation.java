/*
 * Obtains one device position and broadcasts its latitude and longitude within this app's package,
 * under the action named by the start intent's "non_affiliated_intent_action" extra. Each start
 * reads provider states through GPSTracker, registers live listeners for the enabled GPS and
 * network providers, and schedules GetLastBestLocation1 to read cached fixes after 20 s. Whichever
 * comes first, a live fix or a cached one, cancels the timer and removes both listeners before the
 * broadcast. There is no stop receiver and no onDestroy override here, so cleanup happens only
 * when a fix is reported.
 */
package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class FetchNearLocation extends Service {

	// GPSTracker class
	GPSTracker networkModel;

	/**
	 * Replaced by a new Timer on each start with an enabled provider; cancel calls elsewhere reach
	 * only the newest timer.
	 */
	Timer timer;
	boolean isGpsEnabled;
	boolean isNetworkProvideEnabled;

	LocationManager locationManager;

	/**
	 * The first fix from either provider cancels the timer, removes both listeners and broadcasts,
	 * so one start yields one live result.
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
	/**
	 * Action for the result broadcast; if reading the extra throws, the value from an earlier
	 * start stays.
	 */
	private String non_affiliated_intent_action;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		networkModel = new GPSTracker();

		try {
			non_affiliated_intent_action = intent.getStringExtra("non_affiliated_intent_action");
		} catch (Exception e) {
			e.printStackTrace();
		}

		isNetworkProvideEnabled = networkModel.getNetworkstate(context);
		isGpsEnabled = networkModel.getGpsstate(context);

		// With both providers off, nothing is requested or scheduled and no broadcast follows.
		if (isGpsEnabled == false && isNetworkProvideEnabled == false) {
		} else {

			if (locationManager == null)
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Zero interval and distance deliver every update; the first one ends the search.
			if (isGpsEnabled)
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListnerGPS);
			if (isNetworkProvideEnabled)
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			timer = new Timer();
			// Fallback runs after 20000 ms (20 s) unless a live fix cancels the timer first.
			timer.schedule(new GetLastBestLocation1(), 20000);
		}
	}

	@SuppressLint({"DefaultLocale", "UseValueOf"})
	private void foundTheLocation(Location location) {
		double currentlattitude = location.getLatitude();
		double currentlongitude = location.getLongitude();
		// Longitude goes first to match sendLocationValues; a fix at latitude 12.97, longitude
		// 77.59 is broadcast as lat 12.97 and long 77.59.
		sendLocationValues(currentlongitude, currentlattitude);
	}

	private void sendLocationValues(double longitude, double lattitude) {
		Intent sendResultIntent = new Intent(non_affiliated_intent_action);
		// Limiting the intent to this package keeps the result inside the app.
		sendResultIntent.setPackage(getPackageName());
		sendResultIntent.putExtra("lat", lattitude);
		sendResultIntent.putExtra("long", longitude);
		sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		this.sendBroadcast(sendResultIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class GetLastBestLocation1 extends TimerTask {
		@Override
		public void run() {
			Location gps_loc = null, net_loc = null;
			// Runs on the timer thread and fetches the manager itself if onStart never set it.
			if (locationManager == null)
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (isGpsEnabled)
				gps_loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (isNetworkProvideEnabled)
				net_loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// A provider disabled at start leaves its fix null, so only cached fixes of enabled
			// providers count; on equal timestamps the network fix wins.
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
					// cancelled meanwhile by a live fix: nothing more to look for
					try {
						// While no cached fix exists and the timer is live, the check repeats
						// every 20 s on the same timer.
						timer.schedule(new GetLastBestLocation1(), 20000);
					} catch (IllegalStateException e) {
					}
				}
			}
		}
	}
}
