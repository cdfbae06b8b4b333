// A stand-in for Google Maps' Marker, written from this app's callers.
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

	public void remove() {
		removed = true;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * The library's Marker has no such method. The stub map uses it to filter its markers.
	 */
	public boolean isRemoved() {
		return removed;
	}
}
