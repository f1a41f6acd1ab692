// Stand-in for Google Maps' BitmapDescriptorFactory (not available here): default marker icons,
// never drawn, whatever their hue (0 is red).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor();
	}
}
