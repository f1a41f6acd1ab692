// Stand-in for Google Maps' Marker (not available here): a marker on the map, kept but not drawn.
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;

	public Marker(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
