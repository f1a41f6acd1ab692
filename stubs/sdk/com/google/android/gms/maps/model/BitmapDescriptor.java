// Stand-in for Google Maps' BitmapDescriptor (not available here): a marker's icon, never drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
