// A stand-in for Google Maps' Marker, written from this app's callers: a() removes it, b() gives
// its title and c() its snippet.
package com.google.android.gms.maps.model;

public class Marker {

	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean removed = false;

	public Marker(MarkerOptions options) {
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Removes the marker from the map. */
	public void a() {
		removed = true;
	}

	/** The title. */
	public String b() {
		return title;
	}

	/** The snippet. */
	public String c() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public boolean isRemoved() {
		return removed;
	}
}
