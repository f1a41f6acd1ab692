// Stand-in for Google Maps' BitmapDescriptor (not available here): a marker's icon, here only the
// hue of a default marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}

	public float getHue() {
		return hue;
	}
}
