// A stand-in for Google Maps' MarkerOptions, written from this app's callers.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	/**
	 * The library reads these through getters such as getPosition. This stub has none.
	 */
	LatLng position = null;
	String title = null;
	String snippet = null;
	BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
