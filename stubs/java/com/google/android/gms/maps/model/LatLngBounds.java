// A stand-in for Google Maps' LatLngBounds, written from this app's callers. A southwest latitude
// above the northeast one is rejected, which the map tasks rely on when no stop was parsed.
package com.google.android.gms.maps.model;

public class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (southwest.latitude > northeast.latitude) {
			throw new IllegalArgumentException("southern latitude " + southwest.latitude
					+ " is above northern latitude " + northeast.latitude);
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
