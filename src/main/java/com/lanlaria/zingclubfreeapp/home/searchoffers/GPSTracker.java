package com.lanlaria.zingclubfreeapp.home.searchoffers;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reports which location providers are switched on; the location services decide from it which
 * providers to listen to.
 */
public class GPSTracker {

	public boolean getNetworkstate(Context context) {
		return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
	}

	public boolean getGpsstate(Context context) {
		return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
	}

	private boolean isProviderEnabled(Context context, String provider) {
		try {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			return locationManager.isProviderEnabled(provider);
		} catch (Exception e) {
			// No such provider on this device.
			return false;
		}
	}
}
