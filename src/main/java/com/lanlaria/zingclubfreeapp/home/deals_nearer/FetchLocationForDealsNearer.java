package com.lanlaria.zingclubfreeapp.home.deals_nearer;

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
 * Requests GPS and/or network updates and broadcasts the first fix as "lat"/"long" extras on the
 * action the caller passes in. After 20 s it falls back to the providers' last known locations.
 */
public class FetchLocationForDealsNearer extends Service {

	protected static final String STOP_FETCH_LOCATION = "com.lanlaria.zingclubfreeapp.home.deals_nearer.FetchLocationForDealsNearer.StopFetchLocationReceiver";

	LocationManager locationManager;
	
	//gps location related objects
	GPSTracker networkModel;
	boolean isGpsEnabled;
	boolean isNetworkProvideEnabled;
	Timer timer;

	private String RECEIVE_DEALS_NEARER_LOCATION_ACTION;
	private StopFetchLocationReceiver stopFetchLocationReceiver;
	
	Context context;
	
	public FetchLocationForDealsNearer() {
		context = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//check for location and fetch the location
		networkModel = new GPSTracker();
		
		try {
			// If the service is restarted with a null intent, this throws NullPointerException,
			// which is caught, and the result action stays null.
			RECEIVE_DEALS_NEARER_LOCATION_ACTION = intent
					.getStringExtra("RECEIVE_DEALS_NEARER_LOCATION_ACTION");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The stop receiver is registered on the first start; its broadcast calls stopSelf.
		stopFetchLocationReceiver();
		
		//getting network status
		isNetworkProvideEnabled = networkModel.getNetworkstate(context);
		//getting gps status
		isGpsEnabled = networkModel.getGpsstate(context);
		
		// If neither provider is enabled, nothing is requested and no timer runs, so no location
		// is ever broadcast.
		if(isGpsEnabled || isNetworkProvideEnabled){
			//code when at least one provider is enabled
			if (locationManager == null) {
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
			}
			//code if the gps provider has been enabled
			if(isGpsEnabled){
				// minTime 0 and minDistance 0 deliver every update; the listener removes both
				// listeners after the first one.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, locationListnerGPS);
							}
			//code if the network provider has been enabled
			if(isNetworkProvideEnabled){
				locationManager
				.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, locationListenerNetwork);
	}
			
			// A later start replaces the timer of the one before.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// 20000 ms = 20 s before falling back to cached locations.
			timer.schedule(new GetLastBestLocation(), 20000);
			
		}
		
		
		
	}

	// listener for gps location
	LocationListener locationListnerGPS = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The first listener to fire cancels the fallback timer and removes both listeners, so
			// only one live fix is sent.
			timer.cancel();
			locationManager.removeUpdates(locationListnerGPS);
			locationManager.removeUpdates(locationListenerNetwork);
			foundTheLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	//listener for network location
		LocationListener locationListenerNetwork = new LocationListener() {
			public void onLocationChanged(Location location) {
				timer.cancel();
				locationManager.removeUpdates(locationListenerNetwork);
				locationManager.removeUpdates(locationListnerGPS);
				foundTheLocation(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

		};
	
		@SuppressLint({ "DefaultLocale", "UseValueOf" })
		private void foundTheLocation(Location location) {
			//code when the location has been found
			double currentlattitude = location.getLatitude();
			double currentlongitude = location.getLongitude();
	        sendLocationValues(currentlongitude, currentlattitude);
		}
		
		private void sendLocationValues(double currentlongitude2,
				double currentlattitude2) {
			// Limiting the broadcast to this package keeps it inside the app. The DEFAULT category
			// matches receivers whose filters declare it.
			Intent sendResultIntent = new Intent(RECEIVE_DEALS_NEARER_LOCATION_ACTION);
			sendResultIntent.putExtra("lat", currentlattitude2);
	        sendResultIntent.putExtra("long", currentlongitude2);
	        sendResultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        sendResultIntent.setPackage(getPackageName());
	        FetchLocationForDealsNearer.this.sendBroadcast(sendResultIntent);
		}	

		/**
		 * Fallback task that sends the freshest cached fix instead of waiting for a live one.
		 */
		class GetLastBestLocation extends TimerTask {
			@Override
			public void run() {
			Location gps_loc = null;
			Location net_loc = null;
			if (locationManager == null) {
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
				}
			if(isGpsEnabled) {
				//code for the gps is available conditon
				gps_loc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if(isNetworkProvideEnabled) {
				//code for the network is available condition
				net_loc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (gps_loc != null && net_loc != null) {
				// When both fixes exist, the newer one is sent, then the timer and both listeners
				// are stopped.
				if (gps_loc.getTime() > net_loc.getTime()) {
					foundTheLocation(gps_loc);
				} else {
					foundTheLocation(net_loc);
				}
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} else if (gps_loc != null) {
				//code to fetch the gps provider value
				foundTheLocation(gps_loc);
				//code to remove the listner to check location
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} else if (net_loc != null) {
				//code to Fetch the network location value
				foundTheLocation(net_loc);
				timer.cancel();
				locationManager.removeUpdates(locationListnerGPS);
				locationManager.removeUpdates(locationListenerNetwork);
			} else {
				// Neither provider has a cached fix, so try again in another 20 s while the live
				// listeners stay registered, unless a live fix or onDestroy cancelled the timer
				// meanwhile.
				try {
					timer.schedule(new GetLastBestLocation(), 20000);
				} catch (IllegalStateException e) {
				}
			}
		}
		}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class StopFetchLocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}

	}	
	
	private void stopFetchLocationReceiver(){
		if (stopFetchLocationReceiver != null)
			return;
		IntentFilter intentFilter = new IntentFilter(
				FetchLocationForDealsNearer.STOP_FETCH_LOCATION);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		stopFetchLocationReceiver = new StopFetchLocationReceiver();
		registerReceiver(stopFetchLocationReceiver, intentFilter);
	}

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

}
