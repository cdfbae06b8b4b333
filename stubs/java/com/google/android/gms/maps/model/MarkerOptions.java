// A stand-in for Google Maps' MarkerOptions, written from this app's callers: a(title) and
// b(snippet) are the names the app calls.
package com.google.android.gms.maps.model;

public class MarkerOptions {

	LatLng position = null;
	String title = null;
	String snippet = null;
	BitmapDescriptor icon = null;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** Sets the title. */
	public MarkerOptions a(String title) {
		this.title = title;
		return this;
	}

	/** Sets the snippet. */
	public MarkerOptions b(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
